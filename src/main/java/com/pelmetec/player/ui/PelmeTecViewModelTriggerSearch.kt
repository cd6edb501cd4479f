/*
 * Runs one catalog search for the view model and publishes Loading, then Success or Error, into
 * _searchState. A non-empty query goes to a text search. An empty query instead runs movie and/or
 * series discovery by media type, genre and sort, and a failed discovery simply leaves that half
 * out. The fetched list then passes in order through de-duplication, a playability check, type,
 * genre and year filters, and a final sort. Cancellation is rethrown at every catch so the
 * caller's coroutine stops.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

internal suspend fun PelmeTecViewModel.triggerSearchCoroutine(
    query: String,
    mediaType: String,
    genre: String,
    sort: String,
    year: String
) {
    // 350ms debounce
    if (query.isNotEmpty()) {
        // delay is cancellable, so a coroutine cancelled during this wait sends no request; an
        // empty query skips the wait entirely.
        delay(350)
    }

    // Set only after the wait, so a search cancelled while waiting leaves the previous state
    // shown.
    _searchState.value = UiState.Loading

    try {
        val allFetched = mutableListOf<TmdbMedia>()

        if (query.isNotEmpty()) {
            // Text-based search
            val response = repository.searchMulti(query)
            allFetched.addAll(response.results)
        } else {
            // Sort-based discovery — only discover what's needed; a failed discovery is skipped
            if (mediaType == "movie" || mediaType == "All") {
                val genreIdStr = if (genre != "All") {
                    getGenreId(genre, true)?.toString()
                } else null

                // Any unknown sort label falls back to popularity; the series branch below does
                // the same, using first_air_date for Newest.
                val movieSort = when (sort) {
                    "Newest" -> "release_date.desc"
                    "Popularity" -> "popularity.desc"
                    "Rating" -> "vote_average.desc"
                    else -> "popularity.desc"
                }

                try {
                    val moviesResponse = repository.discoverMovies(
                        genres = genreIdStr,
                        sortBy = movieSort
                    )
                    // Stamping each result with its kind lets the type_id key in step 1 tell apart
                    // a movie and a series that share an id.
                    allFetched.addAll(moviesResponse.results.map { it.copy(mediaType = "movie") })
                } catch (e: CancellationException) {
                    // Rethrown so cancellation is not swallowed by the catch-all that skips a
                    // failed discovery.
                    throw e
                } catch (e: Exception) {
                    Unit
                }
            }

            if (mediaType == "tv" || mediaType == "All") {
                val genreIdStr = if (genre != "All") {
                    getGenreId(genre, false)?.toString()
                } else null

                val tvSort = when (sort) {
                    "Newest" -> "first_air_date.desc"
                    "Popularity" -> "popularity.desc"
                    "Rating" -> "vote_average.desc"
                    else -> "popularity.desc"
                }

                try {
                    val tvResponse = repository.discoverTv(
                        genres = genreIdStr,
                        sortBy = tvSort
                    )
                    allFetched.addAll(tvResponse.results.map { it.copy(mediaType = "tv") })
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Unit
                }
            }
        }

        // 1. Remove duplicates
        val uniqueResults = allFetched.distinctBy { "${it.mediaType}_${it.id}" }

        // 2. Remove results that can't be played
        var validResults = uniqueResults.filter { isPlayableSearchResult(it) }

        // 3. Apply Type Filter
        if (mediaType != "All") {
            validResults = validResults.filter {
                it.formattedMediaType == mediaType
            }
        }

        // 4. Apply Genre Filter
        if (genre != "All") {
            val movieGenreId = getGenreId(genre, true)
            // Both ids are needed because with type "All" the list mixes movies and series.
            val tvGenreId = getGenreId(genre, false)

            // A null id for a kind lets every item of that kind through; for example, a genre with
            // only a movie id keeps all series.
            validResults = validResults.filter { media ->
                val mediaGenreIds = media.genreIds ?: emptyList()
                if (media.formattedMediaType == "movie") {
                    movieGenreId == null || mediaGenreIds.contains(movieGenreId)
                } else {
                    tvGenreId == null || mediaGenreIds.contains(tvGenreId)
                }
            }
        }

        // 5. Apply Year Filter
        if (year != "All") {
            validResults = validResults.filter { media ->
                val yearStr = media.releaseYear ?: return@filter false
                // Items with no year or a non-numeric one are dropped; for example, "2019" parses
                // to 2019 and passes "2010-2019".
                val mediaYear = yearStr.toIntOrNull() ?: return@filter false

                // An unrecognized year label keeps every item that has a numeric year.
                when (year) {
                    "2024" -> mediaYear == 2024
                    "2025" -> mediaYear == 2025
                    "2026" -> mediaYear == 2026
                    "2020-2023" -> mediaYear in 2020..2023
                    "2010-2019" -> mediaYear in 2010..2019
                    "2000-2009" -> mediaYear in 2000..2009
                    "Older" -> mediaYear < 2000
                    else -> true
                }
            }
        }

        // 6. Sort final
        val sortedResults = when (sort) {
            "Popularity" -> validResults.sortedByDescending { it.popularity ?: 0.0 }
            "Rating" -> validResults.sortedByDescending { it.voteAverage ?: 0.0 }
            "Newest" -> validResults.sortedWith(
                // A series has no release date: its first air date stands in its place.
                compareByDescending<TmdbMedia> { it.releaseDate ?: it.firstAirDate ?: "" }
                    .thenByDescending { it.firstAirDate ?: "" }
            )
            else -> validResults
        }

        // With an unknown sort label the list keeps fetch order after filtering.
        _searchState.value = UiState.Success(sortedResults)

    } catch (e: Exception) {
        if (e is CancellationException) throw e
        // An error whose message mentions cancel returns quietly, leaving the state at Loading.
        if (e.message?.contains("cancel", ignoreCase = true) == true) return
        // A null or blank message is replaced by the fixed fallback text.
        _searchState.value = UiState.Error(e.message.takeUnless { it.isNullOrBlank() } ?: "Query search failed")
    }
}
