package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.ui.PelmeTecViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4

class HomeHistoryItemContent(
    private val items: List<Any>,
    private val stableOnWatchMovie: (Any?) -> Unit,
    private val stableOnWatchTv: (Any?, Any?, Any?) -> Unit,
    private val viewModel: PelmeTecViewModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        // Every entry in items must be a WatchHistory, or this cast throws ClassCastException.
        val item = items[p2] as WatchHistory
        p3.startReplaceGroup(1739211284)
        // Both handlers are remembered per item and rebuilt only when the item changes
        val clickChanged = p3.changed(item)
        var onClick = p3.rememberedValue()
        if (clickChanged || onClick === Composer.Empty) {
            onClick = HomeHistoryOnClick(item, stableOnWatchMovie, stableOnWatchTv)
            p3.updateRememberedValue(onClick)
        }
        // Each changed() and rememberedValue() call reads the next slot in order, so item is
        // compared a second time for its own slot. Keep click before delete on every composition.
        val deleteChanged = p3.changed(item)
        var onDelete = p3.rememberedValue()
        if (deleteChanged || onDelete === Composer.Empty) {
            onDelete = HomeHistoryOnDelete(viewModel, item)
            p3.updateRememberedValue(onDelete)
        }

        @Suppress("UNCHECKED_CAST")
        HistoryCard(item, onClick as Function0<Unit>, onDelete as Function0<Unit>, p3, 0)
        p3.endReplaceGroup()
    }
}
