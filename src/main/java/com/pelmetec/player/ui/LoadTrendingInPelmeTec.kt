/*
 * Returns the trending-in-PelmeTec titles that the repository gives for the current local user.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

internal suspend fun PelmeTecViewModel.loadTrendingInPelmeTec(): List<TmdbMedia> {
    return repository.getTrendingInPelmeTec(currentLocalUserId())
}
