/*
 * Click handler for a category card: it opens details when detailTrigger is non-null, otherwise it
 * starts playback directly.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

internal class CategoryRowOnClick(
    private val detailTrigger: ((TmdbMedia) -> Unit)?,
    private val media: TmdbMedia,
    private val onWatchMovie: (Int) -> Unit,
    private val onWatchTv: (Int, Int, Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        detailTrigger?.invoke(media) ?: run {
            // Anything that is not a movie starts at season 1, episode 1.
            if (media.formattedMediaType == "movie") onWatchMovie(media.id) else onWatchTv(media.id, 1, 1)
        }
    }
}
