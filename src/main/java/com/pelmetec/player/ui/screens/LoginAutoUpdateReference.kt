package com.pelmetec.player.ui.screens

import com.pelmetec.player.ui.PelmeTecViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoginAutoUpdateReference(obj: Any?) :
    FunctionReferenceImpl(1, obj, PelmeTecViewModel::class.java, "setAutoUpdateEnabled", "setAutoUpdateEnabled(Z)V", 0),
    Function1<Boolean, Any?> {

    /**
     * receiver is the bound obj and must be a PelmeTecViewModel, or this cast throws.
     */
    override fun invoke(enabled: Boolean) {
        (this.receiver as PelmeTecViewModel).setAutoUpdateEnabled(enabled)
    }
}
