package com.pelmetec.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pelmetec.player.data.model.WatchlistItem
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class WatchlistItemDao_Impl(
  __db: RoomDatabase,
) : WatchlistItemDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWatchlistItem: EntityInsertAdapter<WatchlistItem>
  init {
    this.__db = __db
    this.__insertAdapterOfWatchlistItem = object : EntityInsertAdapter<WatchlistItem>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watchlist_items` (`id`,`userId`,`tmdbId`,`mediaType`,`title`,`posterPath`,`backdropPath`,`addedAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WatchlistItem) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindLong(3, entity.tmdbId.toLong())
        statement.bindText(4, entity.mediaType)
        statement.bindText(5, entity.title)
        val _tmpPosterPath: String? = entity.posterPath
        if (_tmpPosterPath == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPosterPath)
        }
        val _tmpBackdropPath: String? = entity.backdropPath
        if (_tmpBackdropPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBackdropPath)
        }
        statement.bindLong(8, entity.addedAt)
      }
    }
  }

  public override suspend fun addWatchlistItem(item: WatchlistItem): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfWatchlistItem.insert(_connection, item)
  }

  public override fun getWatchlistForUser(userId: String): Flow<List<WatchlistItem>> {
    val _sql: String = "SELECT * FROM watchlist_items WHERE userId = ? ORDER BY addedAt DESC"
    return createFlow(__db, false, arrayOf("watchlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: MutableList<WatchlistItem> = mutableListOf()
        while (_stmt.step()) {
          _result.add(readWatchlistItem(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getWatchlistItem(
    userId: String,
    mediaType: String,
    tmdbId: Int,
  ): Flow<WatchlistItem?> {
    val _sql: String =
        "SELECT * FROM watchlist_items WHERE userId = ? AND mediaType = ? AND tmdbId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("watchlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, mediaType)
        _argIndex = 3
        _stmt.bindLong(_argIndex, tmdbId.toLong())
        val _result: WatchlistItem?
        if (_stmt.step()) {
          _result = readWatchlistItem(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readWatchlistItem(_stmt: SQLiteStatement): WatchlistItem {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_stmt, "tmdbId")
    val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
    val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
    val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
    val _tmpPosterPath: String?
    if (_stmt.isNull(_columnIndexOfPosterPath)) {
      _tmpPosterPath = null
    } else {
      _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
    }
    val _tmpBackdropPath: String?
    if (_stmt.isNull(_columnIndexOfBackdropPath)) {
      _tmpBackdropPath = null
    } else {
      _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
    }
    return WatchlistItem(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfUserId),_stmt.getLong(_columnIndexOfTmdbId).toInt(),_stmt.getText(_columnIndexOfMediaType),_stmt.getText(_columnIndexOfTitle),_tmpPosterPath,_tmpBackdropPath,_stmt.getLong(_columnIndexOfAddedAt))
  }

  public override suspend fun removeWatchlistItem(
    userId: String,
    mediaType: String,
    tmdbId: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "DELETE FROM watchlist_items WHERE userId = ? AND mediaType = ? AND tmdbId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, userId)
      _argIndex = 2
      _stmt.bindText(_argIndex, mediaType)
      _argIndex = 3
      _stmt.bindLong(_argIndex, tmdbId.toLong())
      _stmt.step()
    }
  }

  public override suspend fun clearWatchlistForUser(userId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM watchlist_items WHERE userId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
