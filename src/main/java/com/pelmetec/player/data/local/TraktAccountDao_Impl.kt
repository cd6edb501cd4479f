package com.pelmetec.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pelmetec.player.data.model.TraktAccount
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TraktAccountDao_Impl(
  __db: RoomDatabase,
) : TraktAccountDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTraktAccount: EntityInsertAdapter<TraktAccount>
  init {
    this.__db = __db
    this.__insertAdapterOfTraktAccount = object : EntityInsertAdapter<TraktAccount>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `trakt_accounts` (`userId`,`traktUsername`,`accessToken`,`refreshToken`,`expiresAt`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TraktAccount) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.traktUsername)
        statement.bindText(3, entity.accessToken)
        statement.bindText(4, entity.refreshToken)
        statement.bindLong(5, entity.expiresAt)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
      }
    }
  }

  public override suspend fun saveAccount(account: TraktAccount): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfTraktAccount.insert(_connection, account)
  }

  public override fun getAccountByUserId(userId: String): Flow<TraktAccount?> {
    val _sql: String = "SELECT * FROM trakt_accounts WHERE userId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("trakt_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTraktUsername: Int = getColumnIndexOrThrow(_stmt, "traktUsername")
        val _columnIndexOfAccessToken: Int = getColumnIndexOrThrow(_stmt, "accessToken")
        val _columnIndexOfRefreshToken: Int = getColumnIndexOrThrow(_stmt, "refreshToken")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: TraktAccount?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpTraktUsername: String
          _tmpTraktUsername = _stmt.getText(_columnIndexOfTraktUsername)
          val _tmpAccessToken: String
          _tmpAccessToken = _stmt.getText(_columnIndexOfAccessToken)
          val _tmpRefreshToken: String
          _tmpRefreshToken = _stmt.getText(_columnIndexOfRefreshToken)
          val _tmpExpiresAt: Long
          _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = TraktAccount(_tmpUserId,_tmpTraktUsername,_tmpAccessToken,_tmpRefreshToken,_tmpExpiresAt,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAccountByUserId(userId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM trakt_accounts WHERE userId = ?"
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
