/*
 * Room queries over watch_history per user: replacing inserts, a newest-first observable list, and
 * deletes.
 */
package com.pelmetec.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelmetec.player.data.model.WatchHistory
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchHistoryDao {
    /**
     * An id of 0 is written as null, so the database generates one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addHistory(history: WatchHistory)

    @Query("SELECT * FROM watch_history WHERE userId = :userId ORDER BY watchedAt DESC")
    fun getHistoryForUser(userId: String): Flow<List<WatchHistory>>

    /**
     * Season and episode are not matched, so every row for that title is removed.
     */
    @Query("DELETE FROM watch_history WHERE userId = :userId AND tmdbId = :tmdbId AND mediaType = :mediaType")
    suspend fun removeHistoryItem(userId: String, tmdbId: Int, mediaType: String)

    @Query("DELETE FROM watch_history WHERE userId = :userId")
    suspend fun clearHistoryForUser(userId: String)
}
