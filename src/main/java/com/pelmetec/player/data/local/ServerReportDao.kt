/*
 * Declares the Room DAO for server_reports. Reports are inserted with replace-on-conflict, read
 * newest first by createdAt as a live Flow, and deleted one at a time by numeric id.
 */
package com.pelmetec.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelmetec.player.data.model.ServerReport
import kotlinx.coroutines.flow.Flow

@Dao
interface ServerReportDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReport(report: ServerReport)

    @Query("SELECT * FROM server_reports ORDER BY createdAt DESC")
    fun getAllReports(): Flow<List<ServerReport>>

    @Query("DELETE FROM server_reports WHERE id = :id")
    suspend fun deleteReportById(id: Int)
}
