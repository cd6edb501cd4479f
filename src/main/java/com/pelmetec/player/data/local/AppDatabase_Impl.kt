/*
 * Supplies the concrete AppDatabase: it creates the six tables, checks their shape, and hands out
 * one DAO implementation per table. Room opens the file through the delegate from
 * createOpenDelegate. createAllTables builds a new file. onPreMigrate runs before migrations, and
 * onValidateSchema afterwards compares each table's expected columns with what SQLite reports,
 * stopping at the first mismatch. The invalidation tracker, clearAllTables and the converter map
 * all list the same six tables or DAOs, and must be kept in step when a table is added or removed.
 */
package com.pelmetec.player.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import java.util.LinkedHashMap
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy uses synchronized initialization by default, so concurrent first calls to
   * watchProgressDao() still share one instance. The five fields below work the same way for their
   * DAOs.
   */
  private val _watchProgressDao: Lazy<WatchProgressDao> = lazy {
    WatchProgressDao_Impl(this)
  }

  private val _watchHistoryDao: Lazy<WatchHistoryDao> = lazy {
    WatchHistoryDao_Impl(this)
  }

  private val _traktAccountDao: Lazy<TraktAccountDao> = lazy {
    TraktAccountDao_Impl(this)
  }

  private val _serverReportDao: Lazy<ServerReportDao> = lazy {
    ServerReportDao_Impl(this)
  }

  private val _customServerDao: Lazy<CustomServerDao> = lazy {
    CustomServerDao_Impl(this)
  }

  /**
   * Backs watchlistDao(), whose name differs from this field's and from the DAO type's.
   */
  private val _watchlistItemDao: Lazy<WatchlistItemDao> = lazy {
    WatchlistItemDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 must equal the @Database version. The first hash is the same value createAllTables
    // stores in room_master_table, and Room compares the stored value with it when opening an
    // existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "81ce633ce4922c3087939b34b66189f3", "45bbaf0c17208634d2d059c6a12653f3") {
      // Runs for a new, empty file. IF NOT EXISTS keeps a table that already exists from raising
      // an error. Column types and NOT NULL flags here must agree with the expectations in
      // onValidateSchema.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The primary key is the text id held in the row, not a rowid, so writing the same id
        // twice collides on the key. Here season and episode are NOT NULL integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_progress` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `season` INTEGER NOT NULL, `episode` INTEGER NOT NULL, `progressSeconds` INTEGER NOT NULL, `durationSeconds` INTEGER NOT NULL, `percentage` REAL NOT NULL, `updatedAt` INTEGER NOT NULL, `title` TEXT, `backdropPath` TEXT, `posterPath` TEXT, PRIMARY KEY(`id`))")
        // AUTOINCREMENT gives each history row a new integer id, so the same title can be recorded
        // many times. Unlike in watch_progress, season and episode may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `title` TEXT NOT NULL, `posterPath` TEXT, `season` INTEGER, `episode` INTEGER, `watchedAt` INTEGER NOT NULL)")
        // Keyed by userId, so each user has at most one row, holding both tokens and the expiry.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trakt_accounts` (`userId` TEXT NOT NULL, `traktUsername` TEXT NOT NULL, `accessToken` TEXT NOT NULL, `refreshToken` TEXT NOT NULL, `expiresAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
        // Same key style and nullable season and episode as watch_history. Each report also names
        // a serverId and an issueType.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `server_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `season` INTEGER, `episode` INTEGER, `serverId` TEXT NOT NULL, `issueType` TEXT NOT NULL, `message` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // isEnabled and status are part of the create statement, so a fresh install has the same
        // columns that MIGRATION_1_2 adds to a version-1 file.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `custom_servers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `quality` TEXT NOT NULL, `language` TEXT NOT NULL, `url` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watchlist_items` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `title` TEXT NOT NULL, `posterPath` TEXT, `backdropPath` TEXT, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table is not an entity table. It holds the schema hash under the fixed row
        // id 42, and INSERT OR REPLACE overwrites any earlier hash instead of adding a second row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '81ce633ce4922c3087939b34b66189f3')")
      }

      // Drops only the six entity tables; room_master_table is not touched here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `watch_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `watch_history`")
        connection.execSQL("DROP TABLE IF EXISTS `trakt_accounts`")
        connection.execSQL("DROP TABLE IF EXISTS `server_reports`")
        connection.execSQL("DROP TABLE IF EXISTS `custom_servers`")
        connection.execSQL("DROP TABLE IF EXISTS `watchlist_items`")
      }

      // Left empty: a new file needs no step beyond createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Attaches the invalidation tracker to each opened connection, so writes to the six tables
      // can refresh observers such as the Flow from CustomServerDao.getAllServers.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step. The schema declares no FTS tables, so it has no triggers
      // of its own to remove.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, builds the expected TableInfo, reads the real one with
      // TableInfo.read, and compares them. The first mismatch returns a failed result whose
      // message shows both descriptions; only when all six match does it return a valid result.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsWatchProgress: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, SQL type, the NOT NULL flag, position in the primary key
        // (0 when outside it), default value and origin. Here id has position 1 as the sole key
        // column.
        _columnsWatchProgress.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("tmdbId", TableInfo.Column("tmdbId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("mediaType", TableInfo.Column("mediaType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("season", TableInfo.Column("season", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("episode", TableInfo.Column("episode", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("progressSeconds",
            TableInfo.Column("progressSeconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("durationSeconds",
            TableInfo.Column("durationSeconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // percentage is the only REAL column in the schema. The other numeric columns, timestamps
        // included, are INTEGER.
        _columnsWatchProgress.put("percentage", TableInfo.Column("percentage", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // title and the two image paths pass false for NOT NULL, matching the nullable columns in
        // createAllTables. Making one NOT NULL in only one place would fail validation.
        _columnsWatchProgress.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("backdropPath", TableInfo.Column("backdropPath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys or indices are expected for this table, and the same holds for every
        // table below.
        val _foreignKeysWatchProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchProgress: TableInfo = TableInfo("watch_progress", _columnsWatchProgress,
            _foreignKeysWatchProgress, _indicesWatchProgress)
        // Reads the table's columns, keys and indices from the open connection. A missing table
        // gives no columns and therefore never equals the expected info.
        val _existingWatchProgress: TableInfo = TableInfo.read(connection, "watch_progress")
        if (!_infoWatchProgress.equals(_existingWatchProgress)) {
          // trimMargin strips each line up to its '|'. The message names the table and its entity
          // class, then prints the expected description followed by the found one.
          return RoomOpenDelegate.ValidationResult(false, """
              |watch_progress(com.pelmetec.player.data.model.WatchProgress).
              | Expected:
              |""".trimMargin() + _infoWatchProgress + """
              |
              | Found:
              |""".trimMargin() + _existingWatchProgress)
        }
        // Same check for watch_history: id is an INTEGER key here, and posterPath, season and
        // episode are nullable, matching its create statement.
        val _columnsWatchHistory: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsWatchHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("tmdbId", TableInfo.Column("tmdbId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("mediaType", TableInfo.Column("mediaType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("season", TableInfo.Column("season", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("episode", TableInfo.Column("episode", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("watchedAt", TableInfo.Column("watchedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchHistory: TableInfo = TableInfo("watch_history", _columnsWatchHistory,
            _foreignKeysWatchHistory, _indicesWatchHistory)
        val _existingWatchHistory: TableInfo = TableInfo.read(connection, "watch_history")
        if (!_infoWatchHistory.equals(_existingWatchHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watch_history(com.pelmetec.player.data.model.WatchHistory).
              | Expected:
              |""".trimMargin() + _infoWatchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingWatchHistory)
        }
        // trakt_accounts is keyed by userId at position 1. All seven columns are NOT NULL, both
        // tokens included.
        val _columnsTraktAccounts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTraktAccounts.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTraktAccounts.put("traktUsername", TableInfo.Column("traktUsername", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTraktAccounts.put("accessToken", TableInfo.Column("accessToken", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTraktAccounts.put("refreshToken", TableInfo.Column("refreshToken", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTraktAccounts.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTraktAccounts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTraktAccounts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTraktAccounts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTraktAccounts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTraktAccounts: TableInfo = TableInfo("trakt_accounts", _columnsTraktAccounts,
            _foreignKeysTraktAccounts, _indicesTraktAccounts)
        val _existingTraktAccounts: TableInfo = TableInfo.read(connection, "trakt_accounts")
        if (!_infoTraktAccounts.equals(_existingTraktAccounts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |trakt_accounts(com.pelmetec.player.data.model.TraktAccount).
              | Expected:
              |""".trimMargin() + _infoTraktAccounts + """
              |
              | Found:
              |""".trimMargin() + _existingTraktAccounts)
        }
        // server_reports: an INTEGER key and a nullable season and episode pair, as in
        // watch_history. serverId, issueType and message must be present.
        val _columnsServerReports: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsServerReports.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("tmdbId", TableInfo.Column("tmdbId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("mediaType", TableInfo.Column("mediaType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("season", TableInfo.Column("season", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("episode", TableInfo.Column("episode", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("serverId", TableInfo.Column("serverId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("issueType", TableInfo.Column("issueType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServerReports.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServerReports: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServerReports: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoServerReports: TableInfo = TableInfo("server_reports", _columnsServerReports,
            _foreignKeysServerReports, _indicesServerReports)
        val _existingServerReports: TableInfo = TableInfo.read(connection, "server_reports")
        if (!_infoServerReports.equals(_existingServerReports)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |server_reports(com.pelmetec.player.data.model.ServerReport).
              | Expected:
              |""".trimMargin() + _infoServerReports + """
              |
              | Found:
              |""".trimMargin() + _existingServerReports)
        }
        // isEnabled and status are expected as NOT NULL, so a version-1 file passes this check
        // only after MIGRATION_1_2 has added both columns.
        val _columnsCustomServers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCustomServers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("quality", TableInfo.Column("quality", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("language", TableInfo.Column("language", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomServers.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomServers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCustomServers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCustomServers: TableInfo = TableInfo("custom_servers", _columnsCustomServers,
            _foreignKeysCustomServers, _indicesCustomServers)
        val _existingCustomServers: TableInfo = TableInfo.read(connection, "custom_servers")
        if (!_infoCustomServers.equals(_existingCustomServers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |custom_servers(com.pelmetec.player.data.model.CustomServer).
              | Expected:
              |""".trimMargin() + _infoCustomServers + """
              |
              | Found:
              |""".trimMargin() + _existingCustomServers)
        }
        // watchlist_items is the last table checked. Like watch_progress, it uses a text id key
        // with nullable poster and backdrop paths.
        val _columnsWatchlistItems: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsWatchlistItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("tmdbId", TableInfo.Column("tmdbId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("mediaType", TableInfo.Column("mediaType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("backdropPath", TableInfo.Column("backdropPath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchlistItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchlistItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchlistItems: TableInfo = TableInfo("watchlist_items", _columnsWatchlistItems,
            _foreignKeysWatchlistItems, _indicesWatchlistItems)
        val _existingWatchlistItems: TableInfo = TableInfo.read(connection, "watchlist_items")
        if (!_infoWatchlistItems.equals(_existingWatchlistItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watchlist_items(com.pelmetec.player.data.model.WatchlistItem).
              | Expected:
              |""".trimMargin() + _infoWatchlistItems + """
              |
              | Found:
              |""".trimMargin() + _existingWatchlistItems)
        }
        // Reached only when none of the six comparisons returned early.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No FTS shadow tables and no views are involved. A write to any of the six listed tables marks
   * it changed, so queries that read it can run again.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "watch_progress", "watch_history",
        "trakt_accounts", "server_reports", "custom_servers", "watchlist_items")
  }

  /**
   * The false argument says the schema has no foreign keys, matching the empty foreign-key sets
   * above. Rows are deleted from all six tables while the tables themselves remain.
   */
  public override fun clearAllTables() {
    super.performClear(false, "watch_progress", "watch_history", "trakt_accounts", "server_reports",
        "custom_servers", "watchlist_items")
  }

  /**
   * Maps each DAO interface to the converters its implementation asks for. Room checks these
   * against the converters given to the builder, and getDatabase gives none.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(WatchProgressDao::class, WatchProgressDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WatchHistoryDao::class, WatchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TraktAccountDao::class, TraktAccountDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ServerReportDao::class, ServerReportDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CustomServerDao::class, CustomServerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WatchlistItemDao::class, WatchlistItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty: no auto-migration specs are needed.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations exist, so upgrades rely on MIGRATION_1_2 and the fallbacks set in
   * getDatabase.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns its lazily built DAO, the same object on every call for this database
   * instance.
   */
  public override fun watchProgressDao(): WatchProgressDao = _watchProgressDao.value

  public override fun watchHistoryDao(): WatchHistoryDao = _watchHistoryDao.value

  public override fun traktAccountDao(): TraktAccountDao = _traktAccountDao.value

  public override fun serverReportDao(): ServerReportDao = _serverReportDao.value

  public override fun customServerDao(): CustomServerDao = _customServerDao.value

  /**
   * Overrides the abstract watchlistDao from AppDatabase. It returns the WatchlistItemDao built
   * from the field.
   */
  public override fun watchlistDao(): WatchlistItemDao = _watchlistItemDao.value
}
