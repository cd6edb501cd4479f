/*
 * Declares the Room queries for the watchlist_items table, each scoped by userId: two Flow
 * readers, a replacing insert and two deletes. Room supplies the implementation, and the readers
 * emit again after writes to the table.
 */
package com.pelmetec.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelmetec.player.data.model.WatchlistItem
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchlistItemDao {
    @Query("SELECT * FROM watchlist_items WHERE userId = :userId ORDER BY addedAt DESC")
    fun getWatchlistForUser(userId: String): Flow<List<WatchlistItem>>

    @Query("SELECT * FROM watchlist_items WHERE userId = :userId AND mediaType = :mediaType AND tmdbId = :tmdbId LIMIT 1")
    fun getWatchlistItem(userId: String, mediaType: String, tmdbId: Int): Flow<WatchlistItem?>

    /**
     * REPLACE means adding an item that conflicts on a unique key overwrites the existing row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addWatchlistItem(item: WatchlistItem)

    @Query("DELETE FROM watchlist_items WHERE userId = :userId AND mediaType = :mediaType AND tmdbId = :tmdbId")
    suspend fun removeWatchlistItem(userId: String, mediaType: String, tmdbId: Int)

    @Query("DELETE FROM watchlist_items WHERE userId = :userId")
    suspend fun clearWatchlistForUser(userId: String)
}
