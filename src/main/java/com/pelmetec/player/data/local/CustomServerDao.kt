/*
 * Reads and writes the custom_servers table. getAllServers streams the whole table as a Flow that
 * emits again after writes. The suspend functions insert (a matching id is replaced), update,
 * delete one row by id, or delete all rows.
 */
package com.pelmetec.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelmetec.player.data.model.CustomServer
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomServerDao {
    @Query("SELECT * FROM custom_servers")
    fun getAllServers(): Flow<List<CustomServer>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertServer(server: CustomServer)

    @Update
    suspend fun updateServer(server: CustomServer)

    @Query("DELETE FROM custom_servers WHERE id = :id")
    suspend fun deleteServerById(id: String)

    @Query("DELETE FROM custom_servers")
    suspend fun deleteAllServers()
}
