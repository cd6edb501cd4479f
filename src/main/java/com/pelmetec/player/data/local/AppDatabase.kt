/*
 * Declares the Room database over six entity tables at schema version 2 and hands out one shared
 * instance through getDatabase. Callers reach each table through the abstract DAO accessors.
 * Opening a version-1 file runs MIGRATION_1_2. The builder's destructive fallbacks cover version
 * changes without a migration path and downgrades.
 */
package com.pelmetec.player.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelmetec.player.data.model.CustomServer
import com.pelmetec.player.data.model.ServerReport
import com.pelmetec.player.data.model.TraktAccount
import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.data.model.WatchlistItem

@Database(
    entities = [
        WatchProgress::class,
        WatchHistory::class,
        TraktAccount::class,
        ServerReport::class,
        CustomServer::class,
        WatchlistItem::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun watchProgressDao(): WatchProgressDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun traktAccountDao(): TraktAccountDao
    abstract fun serverReportDao(): ServerReportDao
    abstract fun customServerDao(): CustomServerDao
    abstract fun watchlistDao(): WatchlistItemDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // Adds the enabled flag and status columns to custom servers
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite refuses to add a NOT NULL column to a table without a default, so the
                // defaults are required; existing rows get isEnabled 1 and status 'working'.
                db.execSQL("ALTER TABLE custom_servers ADD COLUMN isEnabled INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE custom_servers ADD COLUMN status TEXT NOT NULL DEFAULT 'working'")
            }
        }

        /**
         * The fast path reads INSTANCE without locking, so only callers that arrive before the
         * first build take the lock on the companion object.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock: another thread may have built it meanwhile.
                INSTANCE?.let { return it }
                // applicationContext is passed, so the long-lived singleton keeps the application
                // context rather than the caller's. With destructive fallback, a file that no
                // migration path reaches is wiped and rebuilt, losing its progress, history,
                // accounts and servers.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "pelmetec_database"
                )
                .addMigrations(MIGRATION_1_2)
                .fallbackToDestructiveMigration(true)
                .fallbackToDestructiveMigrationOnDowngrade(true)
                .build()
                // INSTANCE is set only after build() returns, so the unlocked check never sees a
                // partly built database.
                INSTANCE = instance
                instance
            }
        }
    }
}
