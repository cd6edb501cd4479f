/*
 * Lists the home-screen tabs, each carrying its title text and Material icon; entries and ordinals
 * follow declaration order, so reordering constants changes both.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector

enum class HomeTab(val title: String, val icon: ImageVector) {
    Home("Home", Icons.Default.Home),
    Movies("Movies", Icons.Default.Movie),
    Series("Series", Icons.Default.Tv),
    Search("Search", Icons.Default.Search),
    Party("Party", Icons.Default.Groups),
    /**
     * Saved is the only entry whose title, Watch List, differs from its constant name.
     */
    Saved("Watch List", Icons.Default.Bookmark)
}
