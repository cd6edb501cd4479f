/*
 * Implements CustomServerDao on top of RoomDatabase by binding each CustomServer field to
 * positional SQL parameters on the custom_servers table. It also maps result rows back into
 * objects in the same way. Two reusable adapters are built once in init and hold the insert and
 * update SQL together with their binding order. The suspend write methods run these adapters, or
 * one-off DELETE statements, inside performSuspending on a writable connection within a
 * transaction. Reads go through createFlow, which re-runs the SELECT and emits a fresh list after
 * writes to custom_servers made through this database.
 */
package com.pelmetec.player.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pelmetec.player.data.model.CustomServer
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CustomServerDao_Impl(
  __db: RoomDatabase,
) : CustomServerDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCustomServer: EntityInsertAdapter<CustomServer>

  private val __updateAdapterOfCustomServer: EntityDeleteOrUpdateAdapter<CustomServer>
  init {
    this.__db = __db
    // With INSERT OR REPLACE, a new row that clashes with an existing one on a uniqueness
    // constraint removes the old row instead of failing. The update's WHERE clause treats id as
    // the row key, so insertServer behaves as an upsert on id.
    this.__insertAdapterOfCustomServer = object : EntityInsertAdapter<CustomServer>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `custom_servers` (`id`,`name`,`type`,`quality`,`language`,`url`,`isDefault`,`isEnabled`,`status`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 9 must follow the column list in createQuery. Booleans are stored
      // as integers: isDefault true binds 1 and false binds 0, and getAllServers turns them back
      // with != 0.
      protected override fun bind(statement: SQLiteStatement, entity: CustomServer) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.type)
        statement.bindText(4, entity.quality)
        statement.bindText(5, entity.language)
        statement.bindText(6, entity.url)
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindText(9, entity.status)
      }
    }
    // UPDATE OR ABORT fails the statement on a constraint conflict rather than replacing the row.
    // An entity whose id matches no row changes nothing and raises no error.
    this.__updateAdapterOfCustomServer = object : EntityDeleteOrUpdateAdapter<CustomServer>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `custom_servers` SET `id` = ?,`name` = ?,`type` = ?,`quality` = ?,`language` = ?,`url` = ?,`isDefault` = ?,`isEnabled` = ?,`status` = ? WHERE `id` = ?"

      // Positions 1 to 9 use the same order as the insert. Position 10 binds id again for the
      // WHERE clause, so the row is located by the entity's own id and that id is written back
      // unchanged.
      protected override fun bind(statement: SQLiteStatement, entity: CustomServer) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.type)
        statement.bindText(4, entity.quality)
        statement.bindText(5, entity.language)
        statement.bindText(6, entity.url)
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindText(9, entity.status)
        statement.bindText(10, entity.id)
      }
    }
  }

  /**
   * The flags mean the connection is not read-only and the work runs inside a transaction.
   */
  public override suspend fun insertServer(server: CustomServer): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCustomServer.insert(_connection, server)
  }

  /**
   * The count of changed rows that the adapter produces is dropped, so callers cannot tell whether
   * any row matched.
   */
  public override suspend fun updateServer(server: CustomServer): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfCustomServer.handle(_connection, server)
  }

  /**
   * The returned Flow is cold: the query runs on collection and again after each invalidation of
   * custom_servers. An empty table yields an empty list, not null.
   */
  public override fun getAllServers(): Flow<List<CustomServer>> {
    val _sql: String = "SELECT * FROM custom_servers"
    return createFlow(__db, false, arrayOf("custom_servers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name on every run, so SELECT * works whatever the table's
        // column order is. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuality: Int = getColumnIndexOrThrow(_stmt, "quality")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<CustomServer> = mutableListOf()
        // Each step() advances one row and returns false after the last one. The query has no
        // ORDER BY, so the list order is whatever SQLite returns.
        while (_stmt.step()) {
          val _item: CustomServer
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpQuality: String
          _tmpQuality = _stmt.getText(_columnIndexOfQuality)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpIsDefault: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true, not just 1.
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpIsEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_1 != 0
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // The arguments are positional, so their order must match CustomServer's constructor
          // parameter order.
          _item = CustomServer(_tmpId,_tmpName,_tmpType,_tmpQuality,_tmpLanguage,_tmpUrl,_tmpIsDefault,_tmpIsEnabled,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Clears every row in one transaction. The use block closes the statement after its single step.
   */
  public override suspend fun deleteAllServers(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM custom_servers"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * An id with no matching row is not an error; the statement simply affects nothing.
   */
  public override suspend fun deleteServerById(id: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM custom_servers WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No field here needs a type converter, because each one binds directly as text or as an
     * integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
