/*
 * Wraps the view model as a (Boolean) -> Unit that forwards each value to setAutoUpdateEnabled.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.ui.PelmeTecViewModel

internal class LoginAutoUpdateReference(
    private val viewModel: PelmeTecViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoUpdateEnabled(enabled)
    }
}
