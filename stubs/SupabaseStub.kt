// Stands in for the Supabase project the app signs in to, in memory: GoTrue auth (auth/v1/signup,
// auth/v1/token?grant_type=password|refresh_token) and PostgREST (rest/v1/rpc/check_signup_availability,
// rest/v1/rpc/resolve_login_email, rest/v1/profiles, rest/v1/library_items). Tokens are random per
// sign-in and expire; the bearer on rest/v1 calls picks the user, and row-level security keeps each
// user to writing their own profile and reading/writing their own library rows.
package com.pelmetec.player.stubs

import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class SupabaseStub(private val clock: () -> Long = System::currentTimeMillis) : Dispatcher() {
    /** Lifetime of the access tokens handed out from now on; shorten it to see a session expire. */
    @Volatile var accessTokenTtlSeconds: Long = 3600
    /** While set, every call answers 503 as an unreachable project would. */
    @Volatile var down = false

    data class User(val id: String, val email: String, val password: String, val metadata: Map<String, Any?>)

    private class Grant(val userId: String, val expiresAt: Long)

    private val users = mutableListOf<User>()
    private val accessTokens = HashMap<String, Grant>()
    private val refreshTokens = HashMap<String, String>()
    private val profiles = mutableListOf<MutableMap<String, Any?>>()
    private val libraryItems = mutableListOf<MutableMap<String, Any?>>()
    private val random = SecureRandom()

    @get:Synchronized val userList: List<User> get() = users.toList()
    @get:Synchronized val profileRows: List<Map<String, Any?>> get() = profiles.map { it.toMap() }
    @get:Synchronized val libraryRows: List<Map<String, Any?>> get() = libraryItems.map { it.toMap() }

    /** Registers a user (and, with a username, their profile row) as a finished sign-up would. */
    @Synchronized
    fun addUser(email: String, password: String, username: String? = null): User {
        val user = User(UUID.randomUUID().toString(), email.trim().lowercase(), password, emptyMap())
        users += user
        if (username != null) {
            profiles += linkedMapOf("id" to user.id, "primary_name" to username, "email" to user.email, "username" to username, "avatar_url" to null)
        }
        return user
    }

    @Synchronized
    fun reset() {
        users.clear(); accessTokens.clear(); refreshTokens.clear(); profiles.clear(); libraryItems.clear()
        accessTokenTtlSeconds = 3600
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        // The apikey header is never looked at here, unlike a Supabase project, whose gateway
        // refuses a call that lacks it.
        val url = request.requestUrl ?: return pgError(404, "PGRST000", "Not found")
        val body = request.body.readUtf8()
        if (down) return pgError(503, "PGRST000", "Service unavailable")
        return when ("${request.method} ${url.encodedPath.trimEnd('/')}") {
            "POST /auth/v1/signup" -> signUp(StubJson.parseOrNull(body) as? Map<*, *>)
            "POST /auth/v1/token" -> token(url.queryParameter("grant_type"), StubJson.parseOrNull(body) as? Map<*, *>)
            "POST /rest/v1/rpc/check_signup_availability" -> {
                val args = StubJson.parseOrNull(body) as? Map<*, *> ?: emptyMap<String, Any?>()
                val email = args["input_email"]?.toString()?.trim()?.lowercase()
                val username = args["input_username"]?.toString()?.trim()
                jsonResponse(
                    200,
                    mapOf(
                        "email_exists" to users.any { it.email == email },
                        "username_exists" to profiles.any { (it["username"] as? String)?.equals(username, ignoreCase = true) == true },
                    ),
                )
            }
            "POST /rest/v1/rpc/resolve_login_email" -> {
                val login = (StubJson.parseOrNull(body) as? Map<*, *>)?.get("login_input")?.toString()?.trim()
                val profile = profiles.firstOrNull { (it["username"] as? String)?.equals(login, ignoreCase = true) == true }
                val email = profile?.let { p -> users.firstOrNull { it.id == p["id"] }?.email ?: p["email"] }
                jsonResponse(200, email)
            }
            "GET /rest/v1/profiles" -> caller(request, anonAllowed = true).let { (_, denied) ->
                denied ?: read(profiles, url, visible = { true })
            }
            "POST /rest/v1/profiles" -> caller(request, anonAllowed = false).let { (uid, denied) ->
                denied ?: writeProfiles(uid!!, body, request.getHeader("Prefer"))
            }
            "GET /rest/v1/library_items" -> caller(request, anonAllowed = true).let { (uid, denied) ->
                denied ?: read(libraryItems, url, visible = { it["user_id"] == uid })
            }
            "POST /rest/v1/library_items" -> caller(request, anonAllowed = false).let { (uid, denied) ->
                denied ?: writeLibrary(uid!!, body, url.queryParameter("on_conflict"), request.getHeader("Prefer"))
            }
            else -> pgError(404, "PGRST125", "Invalid path specified in request URL")
        }
    }

    // --- auth/v1 ---

    private fun signUp(body: Map<*, *>?): MockResponse {
        val email = body?.get("email")?.toString()?.trim()?.lowercase().orEmpty()
        val password = body?.get("password")?.toString().orEmpty()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) return authError(400, "validation_failed", "Unable to validate email address: invalid format")
        if (password.length < 6) return authError(422, "weak_password", "Password should be at least 6 characters.")
        if (users.any { it.email == email }) return authError(422, "user_already_exists", "User already registered")
        // GoTrue keeps the top-level "data" object as the user's metadata.
        @Suppress("UNCHECKED_CAST")
        val user = User(UUID.randomUUID().toString(), email, password, (body?.get("data") as? Map<String, Any?>).orEmpty())
        users += user
        // A sign-up answers with a session at once, as a project with email confirmation turned
        // off does; with confirmation on, Supabase answers without tokens until the address is
        // confirmed.
        return session(user)
    }

    private fun token(grantType: String?, body: Map<*, *>?): MockResponse = when (grantType) {
        "password" -> {
            val email = body?.get("email")?.toString()?.trim()?.lowercase()
            val user = users.firstOrNull { it.email == email && it.password == body?.get("password") }
            if (user == null) authError(400, "invalid_credentials", "Invalid login credentials") else session(user)
        }
        "refresh_token" -> {
            // Refresh tokens are single use: the old one is spent and a new pair handed out.
            val userId = refreshTokens.remove(body?.get("refresh_token")?.toString())
            val user = users.firstOrNull { it.id == userId }
            if (user == null) authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found") else session(user)
        }
        else -> authError(400, "validation_failed", "unsupported_grant_type")
    }

    private fun session(user: User): MockResponse {
        // Tokens here are plain random hex strings, unlike Supabase's access tokens, which are
        // signed JWTs, so nothing can be read out of them.
        val access = randomHex(32)
        val refresh = randomHex(16)
        val ttl = accessTokenTtlSeconds
        val expiresAt = clock() / 1000 + ttl
        accessTokens[access] = Grant(user.id, expiresAt)
        refreshTokens[refresh] = user.id
        return jsonResponse(
            200,
            mapOf(
                "access_token" to access, "token_type" to "bearer", "expires_in" to ttl, "expires_at" to expiresAt,
                "refresh_token" to refresh,
                "user" to mapOf(
                    "id" to user.id, "aud" to "authenticated", "role" to "authenticated", "email" to user.email,
                    "user_metadata" to user.metadata, "app_metadata" to mapOf("provider" to "email", "providers" to listOf("email")),
                ),
            ),
        )
    }

    // --- rest/v1 ---

    /** The user the bearer belongs to (null for an anonymous call), or the answer that refuses the call. */
    private fun caller(request: RecordedRequest, anonAllowed: Boolean): Pair<String?, MockResponse?> {
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
            ?: return null to if (anonAllowed) null else pgError(401, "42501", "permission denied for table")
        val grant = accessTokens[bearer] ?: return null to pgError(401, "PGRST301", "JWSError JWSInvalidSignature")
        if (clock() / 1000 >= grant.expiresAt) return null to pgError(401, "PGRST301", "JWT expired")
        return grant.userId to null
    }

    private fun read(table: List<Map<String, Any?>>, url: okhttp3.HttpUrl, visible: (Map<String, Any?>) -> Boolean): MockResponse {
        var rows = table.filter(visible)
        // Only eq. filters are understood, and order and limit are dropped without being applied,
        // whereas PostgREST has many more operators and does sort and cap the rows; rows come back
        // in insertion order.
        for (name in url.queryParameterNames - setOf("select", "order", "limit")) {
            val filter = url.queryParameter(name).orEmpty()
            if (!filter.startsWith("eq.")) return pgError(400, "PGRST100", "failed to parse filter ($filter)")
            rows = rows.filter { it[name]?.toString() == filter.removePrefix("eq.") }
        }
        // Only a flat column list works; PostgREST's renames, casts and embedded resources are not
        // parsed, so such a column comes back as null.
        val select = url.queryParameter("select")?.split(',')?.map { it.trim() }?.takeIf { "*" !in it }
        return jsonResponse(200, rows.map { row -> select?.associateWith { row[it] } ?: row })
    }

    private fun writeProfiles(uid: String, body: String, prefer: String?): MockResponse {
        val incoming = rowsOf(body) ?: return pgError(400, "PGRST102", "Empty or invalid json")
        for (row in incoming) {
            (row.keys - PROFILE_COLUMNS).firstOrNull()?.let { return pgError(400, "PGRST204", "Could not find the '$it' column of 'profiles' in the schema cache") }
            if (row["id"] != uid) return pgError(403, "42501", "new row violates row-level security policy for table \"profiles\"")
            val username = row["username"]
            if (username != null && profiles.any { it["username"] == username && it["id"] != uid }) {
                return pgError(409, "23505", "duplicate key value violates unique constraint \"profiles_username_key\"")
            }
        }
        return upsert(profiles, incoming, listOf("id"), "profiles_pkey", prefer)
    }

    private fun writeLibrary(uid: String, body: String, onConflict: String?, prefer: String?): MockResponse {
        val incoming = rowsOf(body) ?: return pgError(400, "PGRST102", "Empty or invalid json")
        val key = listOf("user_id", "bucket", "item_key")
        if (onConflict != null && onConflict.split(',').map { it.trim() }.toSet() != key.toSet()) {
            return pgError(400, "42P10", "there is no unique or exclusion constraint matching the ON CONFLICT specification")
        }
        for (row in incoming) {
            (row.keys - LIBRARY_COLUMNS).firstOrNull()?.let { return pgError(400, "PGRST204", "Could not find the '$it' column of 'library_items' in the schema cache") }
            // user_id defaults to auth.uid() when left out.
            row.putIfAbsent("user_id", uid)
            val userId = row["user_id"]?.toString()
            if (userId != null && runCatching { UUID.fromString(userId) }.isFailure) {
                return pgError(400, "22P02", "invalid input syntax for type uuid: \"$userId\"")
            }
            key.firstOrNull { row[it] == null }?.let {
                return pgError(400, "23502", "null value in column \"$it\" of relation \"library_items\" violates not-null constraint")
            }
            if (userId != uid) return pgError(403, "42501", "new row violates row-level security policy for table \"library_items\"")
            row["updated_at"] = Instant.ofEpochMilli(clock()).toString()
        }
        return upsert(libraryItems, incoming, key, "library_items_user_id_bucket_item_key_key", prefer)
    }

    /**
     * Inserts the rows; a row whose key is taken is merged (resolution=merge-duplicates), skipped
     * (resolution=ignore-duplicates) or refused with 409. Answers 201, with the stored rows when
     * return=representation is asked for.
     */
    private fun upsert(table: MutableList<MutableMap<String, Any?>>, incoming: List<MutableMap<String, Any?>>, key: List<String>, constraint: String, prefer: String?): MockResponse {
        val prefs = prefer.orEmpty().split(',').map { it.trim() }.toSet()
        val keyOf = { row: Map<String, Any?> -> key.map { row[it]?.toString() } }
        if ("resolution=merge-duplicates" !in prefs && "resolution=ignore-duplicates" !in prefs &&
            incoming.any { row -> table.any { keyOf(it) == keyOf(row) } }
        ) {
            return pgError(409, "23505", "duplicate key value violates unique constraint \"$constraint\"")
        }
        val stored = incoming.mapNotNull { row ->
            val existing = table.firstOrNull { keyOf(it) == keyOf(row) }
            when {
                existing == null -> row.also { table += it }
                "resolution=merge-duplicates" in prefs -> existing.apply { putAll(row) }
                else -> null
            }
        }
        if ("return=representation" !in prefs) return MockResponse().setResponseCode(201)
        return jsonResponse(201, stored.map { it.toMap() })
    }

    @Suppress("UNCHECKED_CAST")
    private fun rowsOf(body: String): List<MutableMap<String, Any?>>? = when (val json = StubJson.parseOrNull(body)) {
        is Map<*, *> -> listOf((json as Map<String, Any?>).toMutableMap())
        is List<*> -> json.map { (it as? Map<String, Any?>)?.toMutableMap() ?: return null }
        else -> null
    }

    private fun randomHex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun authError(status: Int, code: String, message: String) =
        jsonResponse(status, mapOf("code" to status, "error_code" to code, "msg" to message))

    private fun pgError(status: Int, code: String, message: String) =
        jsonResponse(status, mapOf("code" to code, "details" to null, "hint" to null, "message" to message))

    private companion object {
        val PROFILE_COLUMNS = setOf("id", "primary_name", "email", "username", "avatar_url")
        val LIBRARY_COLUMNS = setOf("user_id", "bucket", "item_key", "payload", "updated_at")
    }
}
