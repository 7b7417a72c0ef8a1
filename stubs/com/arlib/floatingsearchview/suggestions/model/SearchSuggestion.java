package com.arlib.floatingsearchview.suggestions.model;

/**
 * Stand-in for arimorty's floatingsearchview (SearchSuggestion), whose pre-AndroidX views can't
 * join this build: one suggestion row's text.
 */
public interface SearchSuggestion {
    String getBody();
}
