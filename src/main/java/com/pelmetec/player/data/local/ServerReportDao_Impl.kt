/*
 * Implements ServerReportDao on Room by binding ServerReport fields to positional parameters on
 * server_reports and mapping rows back in the same order. One insert adapter, built in init, holds
 * the insert SQL and its binding. insertReport runs that adapter, and deleteReportById runs its
 * own DELETE, each inside a writable transaction through performSuspending. getAllReports wraps
 * its ordered SELECT in createFlow, so the list is re-read and re-emitted after writes to
 * server_reports. Season and episode are the only fields with a null path, both when writing and
 * when reading.
 */
package com.pelmetec.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pelmetec.player.data.model.ServerReport
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ServerReportDao_Impl(
  __db: RoomDatabase,
) : ServerReportDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfServerReport: EntityInsertAdapter<ServerReport>
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite assign a fresh key when id is an
    // auto-assigned integer key. Any other id is stored as given and, under OR REPLACE, overwrites
    // a clashing report: for example, a report with id 7 replaces report 7.
    this.__insertAdapterOfServerReport = object : EntityInsertAdapter<ServerReport>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `server_reports` (`id`,`tmdbId`,`mediaType`,`season`,`episode`,`serverId`,`issueType`,`message`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ServerReport) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.tmdbId.toLong())
        statement.bindText(3, entity.mediaType)
        // A null season or episode binds SQL NULL rather than a number, so a report that leaves
        // both unset stores NULL in both columns.
        val _tmpSeason: Int? = entity.season
        if (_tmpSeason == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpSeason.toLong())
        }
        val _tmpEpisode: Int? = entity.episode
        if (_tmpEpisode == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpEpisode.toLong())
        }
        statement.bindText(6, entity.serverId)
        statement.bindText(7, entity.issueType)
        statement.bindText(8, entity.message)
        // createdAt is stored exactly as given, and getAllReports sorts on it with the largest
        // value first.
        statement.bindLong(9, entity.createdAt)
      }
    }
  }

  /**
   * The key SQLite assigns to an id-0 report is not returned to the caller.
   */
  public override suspend fun insertReport(report: ServerReport): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfServerReport.insert(_connection, report)
  }

  /**
   * Every change to server_reports re-emits the full list. Rows with equal createdAt come back in
   * an order the query leaves unspecified.
   */
  public override fun getAllReports(): Flow<List<ServerReport>> {
    val _sql: String = "SELECT * FROM server_reports ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("server_reports")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_stmt, "tmdbId")
        val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfIssueType: Int = getColumnIndexOrThrow(_stmt, "issueType")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ServerReport> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServerReport
          val _tmpId: Int
          // id and tmdbId are read as SQLite 64-bit integers and narrowed to Int to match the
          // model.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTmdbId: Int
          _tmpTmdbId = _stmt.getLong(_columnIndexOfTmdbId).toInt()
          val _tmpMediaType: String
          _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          val _tmpSeason: Int?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(_columnIndexOfEpisode)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(_columnIndexOfEpisode).toInt()
          }
          val _tmpServerId: String
          _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          val _tmpIssueType: String
          _tmpIssueType = _stmt.getText(_columnIndexOfIssueType)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The arguments are positional, so their order must follow ServerReport's constructor
          // parameters.
          _item =
              ServerReport(_tmpId,_tmpTmdbId,_tmpMediaType,_tmpSeason,_tmpEpisode,_tmpServerId,_tmpIssueType,_tmpMessage,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * An id with no row affects nothing and raises no error. The Int id is widened to Long for
   * binding.
   */
  public override suspend fun deleteReportById(id: Int): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM server_reports WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id.toLong())
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because each column binds directly as text, integer or NULL, so no type
     * converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
