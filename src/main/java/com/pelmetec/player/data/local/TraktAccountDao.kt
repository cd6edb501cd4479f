/*
 * Declares the Room DAO for trakt_accounts keyed by userId. Saving replaces a clashing row, the
 * lookup emits at most one account (or null) as a live Flow, and deletion removes every row with
 * that userId.
 */
package com.pelmetec.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelmetec.player.data.model.TraktAccount
import kotlinx.coroutines.flow.Flow

@Dao
interface TraktAccountDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAccount(account: TraktAccount)

    @Query("SELECT * FROM trakt_accounts WHERE userId = :userId LIMIT 1")
    fun getAccountByUserId(userId: String): Flow<TraktAccount?>

    @Query("DELETE FROM trakt_accounts WHERE userId = :userId")
    suspend fun deleteAccountByUserId(userId: String)
}
