/*
 * Stores and reads watch progress rows in the Room table watch_progress through a single
 * RoomDatabase handle. Writes (saveProgress, deleteProgress) run through performSuspending on a
 * writable connection inside a transaction. Reads return Flows from createFlow that rerun their
 * query when Room reports a change to watch_progress, so a save or delete makes open readers emit
 * again. The insert binds the thirteen columns by position, and every reader rebuilds
 * WatchProgress from the same thirteen columns by name, so adding or renaming a column means
 * updating the insert text, bind indices, column lookups and constructor calls together.
 */
package com.pelmetec.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pelmetec.player.data.model.WatchProgress
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL",
)
/**
 * Every method uses the database passed in here, and the insert adapter is built once during
 * construction and reused for each save.
 */
public class WatchProgressDao_Impl(
    __db: RoomDatabase,
) : WatchProgressDao {
    private val __db: RoomDatabase

    /**
     * Holds the INSERT statement text and the binding from a WatchProgress to its thirteen
     * parameters; saveProgress uses only this adapter.
     */
    private val __insertAdapterOfWatchProgress: EntityInsertAdapter<WatchProgress>
    init {
        this.__db = __db
        this.__insertAdapterOfWatchProgress = object : EntityInsertAdapter<WatchProgress>() {
            // OR REPLACE makes a row that conflicts on a uniqueness constraint get deleted and
            // rewritten instead of raising an error, so saving the same entry twice leaves one row
            // with the latest values; the thirteen placeholders are positional and map to bind
            // indices 1 to 13 in the order of this column list.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `watch_progress` (`id`,`userId`,`tmdbId`,`mediaType`,`season`,`episode`,`progressSeconds`,`durationSeconds`,`percentage`,`updatedAt`,`title`,`backdropPath`,`posterPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: WatchProgress) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.userId)
                // tmdbId, season and episode are Ints widened to Long for SQLite's 64-bit integer
                // binding; readers narrow them back with toInt(), so values stored from Ints
                // round-trip unchanged.
                statement.bindLong(3, entity.tmdbId.toLong())
                statement.bindText(4, entity.mediaType)
                statement.bindLong(5, entity.season.toLong())
                statement.bindLong(6, entity.episode.toLong())
                statement.bindLong(7, entity.progressSeconds)
                statement.bindLong(8, entity.durationSeconds)
                statement.bindDouble(9, entity.percentage)
                statement.bindLong(10, entity.updatedAt)
                // Only title, backdropPath and posterPath are nullable, so only they need an
                // explicit bindNull branch; bindText takes a non-null String.
                val _tmpTitle: String? = entity.title
                if (_tmpTitle == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpTitle)
                }
                val _tmpBackdropPath: String? = entity.backdropPath
                if (_tmpBackdropPath == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpBackdropPath)
                }
                val _tmpPosterPath: String? = entity.posterPath
                if (_tmpPosterPath == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpPosterPath)
                }
            }
        }
    }

    /**
     * Runs with isReadOnly false and inTransaction true, so the insert happens in a write
     * transaction, and on commit Room invalidates watch_progress, which makes the Flows from the
     * read methods re-query.
     */
    public override suspend fun saveProgress(progress: WatchProgress): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfWatchProgress.insert(_connection, progress)
    }

    /**
     * Emits the row whose id equals the argument, or null while no such row exists, and emits
     * again after any change to watch_progress.
     */
    public override fun getProgressById(id: String): Flow<WatchProgress?> {
        val _sql: String = "SELECT * FROM watch_progress WHERE id = ? LIMIT 1"
        // The block runs once when the Flow is collected and again after each invalidation of the
        // listed table; inTransaction is false, so the single SELECT runs without a wrapping
        // transaction.
        return createFlow(__db, false, arrayOf("watch_progress")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The finally closes the prepared statement on every path, including when a column
            // lookup or read throws, so connections are not left holding open statements.
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                // Columns are looked up by name against SELECT *, so the physical column order in
                // the table does not matter; a missing column makes getColumnIndexOrThrow throw
                // instead of reading the wrong index.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_stmt, "tmdbId")
                val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
                val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
                val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
                val _columnIndexOfProgressSeconds: Int = getColumnIndexOrThrow(_stmt, "progressSeconds")
                val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
                val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
                val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
                val _result: WatchProgress?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    val _tmpTmdbId: Int
                    // Long.toInt() keeps the low 32 bits, so a stored value outside the Int range
                    // would come back changed; values written by saveProgress always start as Ints
                    // and fit.
                    _tmpTmdbId = _stmt.getLong(_columnIndexOfTmdbId).toInt()
                    val _tmpMediaType: String
                    _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
                    val _tmpSeason: Int
                    _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
                    val _tmpEpisode: Int
                    _tmpEpisode = _stmt.getLong(_columnIndexOfEpisode).toInt()
                    val _tmpProgressSeconds: Long
                    _tmpProgressSeconds = _stmt.getLong(_columnIndexOfProgressSeconds)
                    val _tmpDurationSeconds: Long
                    _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds)
                    val _tmpPercentage: Double
                    _tmpPercentage = _stmt.getDouble(_columnIndexOfPercentage)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpTitle: String?
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    }
                    val _tmpBackdropPath: String?
                    if (_stmt.isNull(_columnIndexOfBackdropPath)) {
                        _tmpBackdropPath = null
                    } else {
                        _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
                    }
                    val _tmpPosterPath: String?
                    if (_stmt.isNull(_columnIndexOfPosterPath)) {
                        _tmpPosterPath = null
                    } else {
                        _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
                    }
                    // Arguments are positional and must follow the parameter order of the
                    // WatchProgress constructor; swapping two same-typed fields, such as season
                    // and episode, would compile and silently mix them up.
                    _result = WatchProgress(_tmpId,_tmpUserId,_tmpTmdbId,_tmpMediaType,_tmpSeason,_tmpEpisode,_tmpProgressSeconds,_tmpDurationSeconds,_tmpPercentage,_tmpUpdatedAt,_tmpTitle,_tmpBackdropPath,_tmpPosterPath)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Looks up one entry by the five-part key of user, media type, TMDB id, season and episode,
     * emitting null when nothing matches.
     */
    public override fun getProgress(
        userId: String,
        mediaType: String,
        tmdbId: Int,
        season: Int,
        episode: Int,
    ): Flow<WatchProgress?> {
        val _sql: String = "SELECT * FROM watch_progress WHERE userId = ? AND mediaType = ? AND tmdbId = ? AND season = ? AND episode = ? LIMIT 1"
        return createFlow(__db, false, arrayOf("watch_progress")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indices follow the placeholder order in the WHERE clause: userId is 1, mediaType
                // 2, tmdbId 3, season 4 and episode 5; reordering the SQL without renumbering
                // would bind values to the wrong columns.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, userId)
                _argIndex = 2
                _stmt.bindText(_argIndex, mediaType)
                _argIndex = 3
                _stmt.bindLong(_argIndex, tmdbId.toLong())
                _argIndex = 4
                _stmt.bindLong(_argIndex, season.toLong())
                _argIndex = 5
                _stmt.bindLong(_argIndex, episode.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_stmt, "tmdbId")
                val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
                val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
                val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
                val _columnIndexOfProgressSeconds: Int = getColumnIndexOrThrow(_stmt, "progressSeconds")
                val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
                val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
                val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
                val _result: WatchProgress?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    val _tmpTmdbId: Int
                    _tmpTmdbId = _stmt.getLong(_columnIndexOfTmdbId).toInt()
                    val _tmpMediaType: String
                    _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
                    val _tmpSeason: Int
                    _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
                    val _tmpEpisode: Int
                    _tmpEpisode = _stmt.getLong(_columnIndexOfEpisode).toInt()
                    val _tmpProgressSeconds: Long
                    _tmpProgressSeconds = _stmt.getLong(_columnIndexOfProgressSeconds)
                    val _tmpDurationSeconds: Long
                    _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds)
                    val _tmpPercentage: Double
                    _tmpPercentage = _stmt.getDouble(_columnIndexOfPercentage)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpTitle: String?
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    }
                    val _tmpBackdropPath: String?
                    if (_stmt.isNull(_columnIndexOfBackdropPath)) {
                        _tmpBackdropPath = null
                    } else {
                        _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
                    }
                    val _tmpPosterPath: String?
                    if (_stmt.isNull(_columnIndexOfPosterPath)) {
                        _tmpPosterPath = null
                    } else {
                        _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
                    }
                    _result = WatchProgress(_tmpId,_tmpUserId,_tmpTmdbId,_tmpMediaType,_tmpSeason,_tmpEpisode,_tmpProgressSeconds,_tmpDurationSeconds,_tmpPercentage,_tmpUpdatedAt,_tmpTitle,_tmpBackdropPath,_tmpPosterPath)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits every entry for the user, most recently updated first, and a new list after each
     * change to watch_progress.
     */
    public override fun getAllProgressForUser(userId: String): Flow<List<WatchProgress>> {
        val _sql: String = "SELECT * FROM watch_progress WHERE userId = ? ORDER BY updatedAt DESC"
        return createFlow(__db, false, arrayOf("watch_progress")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, userId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_stmt, "tmdbId")
                val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
                val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
                val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
                val _columnIndexOfProgressSeconds: Int = getColumnIndexOrThrow(_stmt, "progressSeconds")
                val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
                val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
                val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
                // A user with no rows gets an empty list, never null.
                val _result: MutableList<WatchProgress> = mutableListOf()
                // Each step advances to the next row, so the list keeps the query's updatedAt DESC
                // order; rows with equal updatedAt have no defined relative order.
                while (_stmt.step()) {
                    val _item: WatchProgress
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    val _tmpTmdbId: Int
                    _tmpTmdbId = _stmt.getLong(_columnIndexOfTmdbId).toInt()
                    val _tmpMediaType: String
                    _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
                    val _tmpSeason: Int
                    _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
                    val _tmpEpisode: Int
                    _tmpEpisode = _stmt.getLong(_columnIndexOfEpisode).toInt()
                    val _tmpProgressSeconds: Long
                    _tmpProgressSeconds = _stmt.getLong(_columnIndexOfProgressSeconds)
                    val _tmpDurationSeconds: Long
                    _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds)
                    val _tmpPercentage: Double
                    _tmpPercentage = _stmt.getDouble(_columnIndexOfPercentage)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpTitle: String?
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    }
                    val _tmpBackdropPath: String?
                    if (_stmt.isNull(_columnIndexOfBackdropPath)) {
                        _tmpBackdropPath = null
                    } else {
                        _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
                    }
                    val _tmpPosterPath: String?
                    if (_stmt.isNull(_columnIndexOfPosterPath)) {
                        _tmpPosterPath = null
                    } else {
                        _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
                    }
                    _item = WatchProgress(_tmpId,_tmpUserId,_tmpTmdbId,_tmpMediaType,_tmpSeason,_tmpEpisode,_tmpProgressSeconds,_tmpDurationSeconds,_tmpPercentage,_tmpUpdatedAt,_tmpTitle,_tmpBackdropPath,_tmpPosterPath)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the row with this id inside a write transaction; an id that matches nothing deletes
     * no rows and does not throw, and a successful delete re-triggers the read Flows.
     */
    public override suspend fun deleteProgress(id: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM watch_progress WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, id)
            // A single step executes the DELETE; its Boolean result is ignored because DELETE
            // produces no result rows.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Returns an empty list because every field is bound and read as text, integer or double
         * directly, so the DAO needs no type converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
