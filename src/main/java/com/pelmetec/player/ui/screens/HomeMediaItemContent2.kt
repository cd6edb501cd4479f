package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.pelmetec.player.data.model.TmdbMedia
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4

class HomeMediaItemContent2(
    private val items: List<Any>,
    private val selectedMediaForDetailsDelegate: MutableState<TmdbMedia?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        val item = items[p2] as TmdbMedia
        p3.startReplaceGroup(-2113164280)
        // The click handler is remembered per item and rebuilt only when the item changes
        val itemChanged = p3.changed(item)
        var onClick = p3.rememberedValue()
        // Composer.Empty means nothing is remembered in this slot yet, so the handler is built on
        // first composition.
        if (itemChanged || onClick === Composer.Empty) {
            onClick = HomeMediaOnClick2(item, selectedMediaForDetailsDelegate)
            p3.updateRememberedValue(onClick)
        }

        @Suppress("UNCHECKED_CAST")
        MediaCard(item, onClick as Function0<Unit>, null, p3, 0, 4)
        p3.endReplaceGroup()
    }
}
