/*
 * Room queries over watch_progress: replacing saves, per-episode or by-id lookups, a
 * recently-updated-first list per user, and delete by id.
 */
package com.pelmetec.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelmetec.player.data.model.WatchProgress
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchProgressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveProgress(progress: WatchProgress)

    /**
     * All five values are compared with =, so a row whose season or episode is NULL never matches.
     */
    @Query("SELECT * FROM watch_progress WHERE userId = :userId AND mediaType = :mediaType AND tmdbId = :tmdbId AND season = :season AND episode = :episode LIMIT 1")
    fun getProgress(userId: String, mediaType: String, tmdbId: Int, season: Int, episode: Int): Flow<WatchProgress?>

    @Query("SELECT * FROM watch_progress WHERE userId = :userId ORDER BY updatedAt DESC")
    fun getAllProgressForUser(userId: String): Flow<List<WatchProgress>>

    @Query("DELETE FROM watch_progress WHERE id = :id")
    suspend fun deleteProgress(id: String)

    /**
     * The Flow emits null while no row has this id, and re-emits after writes to the table.
     */
    @Query("SELECT * FROM watch_progress WHERE id = :id LIMIT 1")
    fun getProgressById(id: String): Flow<WatchProgress?>
}
