/*
 * Checks the upgrade from schema version 1 by writing a raw SQLite file under the app's database
 * name, then opening it through AppDatabase and reading the custom servers through the DAO. The
 * version 1 tables are created by hand, one server row is inserted and user_version is set to 1,
 * so Room must run its migrations on open. The singleton field is cleared by reflection first, so
 * getDatabase builds a fresh instance over this file instead of returning one that is already
 * open.
 */
package com.pelmetec.player.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.pelmetec.player.data.local.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {
    @Test
    fun version1CustomServersGainEnabledAndStatusColumns() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The file must sit at the path Room uses for pelmetec_database; the parent directories
        // are created because a fresh context may not have them yet.
        val file = context.getDatabasePath("pelmetec_database").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `watch_progress` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `season` INTEGER NOT NULL, `episode` INTEGER NOT NULL, `progressSeconds` INTEGER NOT NULL, `durationSeconds` INTEGER NOT NULL, `percentage` REAL NOT NULL, `updatedAt` INTEGER NOT NULL, `title` TEXT, `backdropPath` TEXT, `posterPath` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `title` TEXT NOT NULL, `posterPath` TEXT, `season` INTEGER, `episode` INTEGER, `watchedAt` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE `trakt_accounts` (`userId` TEXT NOT NULL, `traktUsername` TEXT NOT NULL, `accessToken` TEXT NOT NULL, `refreshToken` TEXT NOT NULL, `expiresAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
            db.execSQL("CREATE TABLE `server_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `season` INTEGER, `episode` INTEGER, `serverId` TEXT NOT NULL, `issueType` TEXT NOT NULL, `message` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE `custom_servers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `quality` TEXT NOT NULL, `language` TEXT NOT NULL, `url` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `watchlist_items` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `tmdbId` INTEGER NOT NULL, `mediaType` TEXT NOT NULL, `title` TEXT NOT NULL, `posterPath` TEXT, `backdropPath` TEXT, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // The seven values match the seven version 1 columns in order; isDefault 0 means
            // false.
            db.execSQL("INSERT INTO custom_servers VALUES ('old', 'Old', 'iframe', 'Auto', 'English', 'https://old.example/{id}', 0)")
            // Setting version writes SQLite's user_version, which Room compares with its own
            // version to decide which migrations to run.
            db.version = 1
        }

        // Other tests may have opened the app's database already: drop that instance.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Taking first() from the flow forces the database to open, and opening runs the
        // migration.
        val servers = AppDatabase.getDatabase(context).customServerDao().getAllServers().first()

        // The row kept from version 1 comes out enabled with status "working".
        val old = servers.single { it.id == "old" }
        // The two columns the migration added are checked on a row that existed before them.
        assertTrue(old.isEnabled)
        assertEquals("working", old.status)
    }
}
