/*
 * Immutable record of one match's score-prediction state: teams, whether predicting is open, an
 * optional final score and an optional own prediction.
 */
package com.welvelin.live

/**
 * Every field has a default, so any may be omitted; the nullable ones then stay null.
 */
data class ScorePredictionStatus(
    val ok: Boolean = false,
    val enabled: Boolean = false,
    val matchId: String = "",
    val status: String = "",
    val predictionOpen: Boolean = false,
    val teamA: String = "",
    val teamB: String = "",
    val finalScore: ScoreValue? = null,
    val hasPrediction: Boolean = false,
    val myPrediction: ScorePredictionValue? = null,
    val totalPredictions: Int = 0,
    val correctPredictions: Int? = null,
)
