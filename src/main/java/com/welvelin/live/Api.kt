/*
 * Wraps a JSON-over-HTTP backend for a live match and league app. Every public suspend function
 * builds a path and calls the shared request helper, then maps the JSON reply into the app's data
 * classes. Request opens a fresh HttpURLConnection through connection, writes an optional JSON
 * body and reads the whole reply on the IO dispatcher. It returns the raw text, or throws on any
 * non-2xx status. Parsers use org.json opt* getters, so missing keys become empty strings, zero,
 * false or NaN instead of errors, while getJSONObject on array elements still throws on a
 * malformed item.
 */
package com.welvelin.live

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state; each call opens its own connection, and BASE_URL is the only value
 * shared between calls.
 */
object Api {
    /**
     * Prefix for every request path; connection strips any trailing slash so the paths, which all
     * start with "/", never produce a double slash. Read once from the system property
     * "live.api.baseUrl", which points a run at another backend.
     */
    val BASE_URL: String = System.getProperty("live.api.baseUrl") ?: "https://live-api.example"

    /**
     * Only configures the connection; nothing is sent until request writes a body or reads
     * responseCode. A non-null pin is sent as the X-Observer-Pin header, which is how every admin
     * call identifies itself, while public calls pass null and send no header.
     */
    private fun connection(path: String, method: String = "GET", pin: String? = null): HttpURLConnection {
        val base = BASE_URL.trimEnd('/')
        val connection = (URL(base + path).openConnection() as HttpURLConnection)
        connection.requestMethod = method
        // Both limits are 12 seconds and apply separately, one to connecting and one to each
        // blocking read, so a slow but steady response can take longer than 12 seconds in total.
        connection.connectTimeout = 12000
        connection.readTimeout = 12000
        connection.useCaches = false
        connection.setRequestProperty("Accept", "application/json")
        // Asking for identity encoding keeps the body uncompressed, so the reader in request can
        // decode it directly as text without a gzip stream.
        connection.setRequestProperty("Accept-Encoding", "identity")
        connection.instanceFollowRedirects = true
        // Asks the server to close the socket after this exchange, so each call stands alone
        // rather than reusing a pooled connection.
        connection.setRequestProperty("Connection", "close")
        if (pin != null) connection.setRequestProperty("X-Observer-Pin", pin)
        return connection
    }

    /**
     * Runs on Dispatchers.IO because every step below blocks the thread. It returns the response
     * body as a String on 2xx, and callers parse it themselves as a JSONObject or JSONArray. Any
     * other status becomes an IllegalStateException whose message is the server's "error" field,
     * so UI code can show the message directly.
     */
    private suspend fun request(path: String, method: String = "GET", pin: String? = null, body: JSONObject? = null) = withContext(Dispatchers.IO) {
        val connection = connection(path, method, pin)
        if (body != null) {
            // doOutput must be set before the output stream is opened. The body is serialized with
            // toString and encoded with Kotlin's default UTF-8 charset.
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Reading responseCode sends the request and waits for the status line; network failures
        // surface here as an IOException that is not caught in this function.
        val code = connection.responseCode
        // HttpURLConnection exposes 4xx and 5xx bodies only through errorStream; reading
        // inputStream for those codes would throw.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        // readText loads the whole body into memory, and use closes the reader afterwards.
        // A reply with no body has no stream at all, and reads as empty text.
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // The parse is needed only for the error message. A body that is not a JSON object, such
        // as an array, plain text or HTML, is wrapped under "raw" so optString("error") falls back
        // below. On success the parsed value is discarded and the text is returned.
        val json = try { JSONObject(text) } catch (e: Exception) { JSONObject().put("raw", text) }
        // Example: a 503 with an HTML body has no "error" key, so the message becomes "Sunucu
        // hatası: 503". A 401 whose body carries an "error" string uses that text instead.
        if (code !in 200..299) throw IllegalStateException(json.optString("error", "Sunucu hatası: $code"))
        text
    }

    /**
     * Any non-2xx reply throws from request instead of returning false. False only comes from a
     * 2xx reply whose "ok" is missing or false.
     */
    suspend fun login(pin: String): Boolean {
        val response = request("/admin/login", "POST", body = JSONObject().put("pin", pin))
        // A 2xx body that is not a JSON object makes this constructor throw a JSONException.
        return JSONObject(response).optBoolean("ok", false)
    }

    /**
     * Expects the body to be a JSON array; JSONArray throws a JSONException otherwise, and
     * getJSONObject throws if any element is not an object.
     */
    suspend fun matches(): List<LiveMatch> {
        val text = request("/matches")
        val array = JSONArray(text)
        return (0 until array.length()).map { index ->
            val m = array.getJSONObject(index)
            // Missing fields take the opt* defaults (empty string, 0), and status defaults to
            // SCHEDULED when absent. optString can return the text "null" for an explicit JSON
            // null, so for the two timestamps both blank and "null" map to Kotlin null; e.g.
            // {"startedAt": null} yields startedAt = null.
            LiveMatch(
                id = m.optString("id"),
                matchNo = m.optString("matchNo"),
                matchDate = m.optString("matchDate"),
                dayName = m.optString("dayName"),
                matchTime = m.optString("matchTime"),
                teamA = m.optString("teamA"),
                teamB = m.optString("teamB"),
                scoreA = m.optInt("scoreA"),
                scoreB = m.optInt("scoreB"),
                status = m.optString("status", "SCHEDULED"),
                period = m.optInt("period"),
                startedAt = m.optString("startedAt").takeIf { it.isNotBlank() && it != "null" },
                secondHalfStartedAt = m.optString("secondHalfStartedAt").takeIf { it.isNotBlank() && it != "null" }
            )
        }
    }


    /**
     * Expects an object with a "rows" array, an optional "playoff" object and a "playoffRule"
     * string; a missing rows array gives an empty table rather than an error.
     */
    suspend fun standings(): StandingsResponse {
        val root = JSONObject(request("/standings"))
        val rowsArray = root.optJSONArray("rows") ?: JSONArray()
        val rows = (0 until rowsArray.length()).map { i ->
            rowsArray.getJSONObject(i).toStandingRow()
        }
        // playoff stays null when the key is absent or not an object, so callers must handle a
        // reply with no playoff data.
        val playoffJson = root.optJSONObject("playoff")
        val playoff = playoffJson?.let {
            // format and final have fixed defaults that are used only when those keys are missing.
            // Each quarter and semi pair falls back to empty strings through standingsPair.
            PlayoffInfo(
                format = it.optString("format", "İlk 8 - Çeyrek Final / Yarı Final / Final"),
                quarter1 = it.standingsPair("quarter1"),
                quarter2 = it.standingsPair("quarter2"),
                quarter3 = it.standingsPair("quarter3"),
                quarter4 = it.standingsPair("quarter4"),
                semi1 = it.standingsPair("semi1"),
                semi2 = it.standingsPair("semi2"),
                finalText = it.optString("final", "Yarı final kazananları")
            )
        }
        // playoffRule is an empty string when the key is absent.
        return StandingsResponse(
            rows = rows,
            playoff = playoff,
            playoffRule = root.optString("playoffRule")
        )
    }

/**
 * Accepts a nullable receiver so a missing sub-object still yields a PlayoffPair instead of null;
 * e.g. no "semi2" key gives teamA, teamB and label all empty.
 */
private fun JSONObject?.standingsPair(key: String): PlayoffPair {
    val pair = this?.optJSONObject(key)
    return PlayoffPair(
        teamA = pair?.optString("teamA") ?: "",
        teamB = pair?.optString("teamB") ?: "",
        label = pair?.optString("label") ?: ""
    )
}

/**
 * Shared by standings, teamStats and matchPreview, so a change to the row shape affects all three.
 * Counts default to 0, and the live and playoff flags default to false when absent.
 */
private fun JSONObject.toStandingRow(): StandingRow {
    return StandingRow(
        position = optInt("position"),
        team = optString("team"),
        played = optInt("played"),
        won = optInt("won"),
        drawn = optInt("drawn"),
        lost = optInt("lost"),
        gf = optInt("gf"),
        ga = optInt("ga"),
        gd = optInt("gd"),
        points = optInt("points"),
        live = optBoolean("live", false),
        playoff = optBoolean("playoff", false)
    )
}

/**
 * Builds a whole team page from one response: the standing row, form entries, past and upcoming
 * fixtures, the player table, aggregate metrics and three leaders. The team name is encoded as one
 * path segment, so spaces and non-ASCII letters can appear in it.
 */
suspend fun teamStats(team: String): TeamStatsResponse {
    val root = JSONObject(request("/teams/${enc(team)}/stats"))
    val standingJson = root.optJSONObject("standing")
    // Each form element is read with optString, so a non-string entry comes back as its text form,
    // and a missing array gives an empty list.
    val form = (root.optJSONArray("form") ?: JSONArray()).let { arr ->
        (0 until arr.length()).map { arr.optString(it) }
    }
    // Local helper reused for pastMatches and upcomingMatches. A missing array returns an empty
    // list, and status defaults to SCHEDULED.
    fun JSONArray?.toFixtures(): List<TeamFixtureItem> {
        val arr = this ?: return emptyList()
        return (0 until arr.length()).map { index ->
            val x = arr.getJSONObject(index)
            TeamFixtureItem(
                id = x.optString("id"),
                matchDate = x.optString("matchDate"),
                matchTime = x.optString("matchTime"),
                teamA = x.optString("teamA"),
                teamB = x.optString("teamB"),
                scoreA = x.optInt("scoreA"),
                scoreB = x.optInt("scoreB"),
                status = x.optString("status", "SCHEDULED")
            )
        }
    }

    // Double fields use optDouble, which yields NaN rather than 0.0 when a key is missing or not
    // numeric, so display code must cope with NaN ratios such as goalsPer60.
    val players = (root.optJSONArray("players") ?: JSONArray()).let { arr ->
        (0 until arr.length()).map { index ->
            val p = arr.getJSONObject(index)
            TeamPlayerStats(
                id = p.optString("id"),
                name = p.optString("name"),
                sicil = p.optString("sicil"),
                isCaptain = p.optBoolean("isCaptain"),
                isGoalkeeper = p.optBoolean("isGoalkeeper"),
                position = p.optString("position"),
                positionLabel = p.optString("positionLabel"),
                goals = p.optInt("goals"),
                yellows = p.optInt("yellows"),
                reds = p.optInt("reds"),
                motm = p.optInt("motm"),
                teamPlayed = p.optInt("teamPlayed"),
                goalsPerTeamMatch = p.optDouble("goalsPerTeamMatch"),
                appearances = p.optInt("appearances"),
                starts = p.optInt("starts"),
                subAppearances = p.optInt("subAppearances"),
                minutes = p.optInt("minutes"),
                trackedMatches = p.optInt("trackedMatches"),
                goalsPerAppearance = p.optDouble("goalsPerAppearance"),
                goalsPer60 = p.optDouble("goalsPer60")
            )
        }
    }

    // A missing "metrics" object becomes an empty one, so every counter reads 0 and every ratio
    // reads NaN instead of failing.
    val mj = root.optJSONObject("metrics") ?: JSONObject()
    // Returns null when the key is absent, so biggestWin and highestScoringMatch can each be null.
    fun JSONObject?.toBrief(): MatchStatBrief? {
        val o = this ?: return null
        return MatchStatBrief(
            matchId = o.optString("matchId"),
            matchDate = o.optString("matchDate"),
            teamA = o.optString("teamA"),
            teamB = o.optString("teamB"),
            scoreA = o.optInt("scoreA"),
            scoreB = o.optInt("scoreB")
        )
    }

    // Delegates to parsePlayerOverview, so leader entries share the field rules of the player
    // overview list, including the playerName-then-name fallback.
    fun JSONObject?.toOverview(): PlayerOverviewStat? {
        val p = this ?: return null
        return parsePlayerOverview(p)
    }
    val metrics = TeamMetrics(
        played = mj.optInt("played"),
        goalsFor = mj.optInt("goalsFor"),
        goalsAgainst = mj.optInt("goalsAgainst"),
        goalDifference = mj.optInt("goalDifference"),
        goalsPerMatch = mj.optDouble("goalsPerMatch"),
        concededPerMatch = mj.optDouble("concededPerMatch"),
        goalDiffPerMatch = mj.optDouble("goalDiffPerMatch"),
        winRate = mj.optDouble("winRate"),
        formPoints = mj.optInt("formPoints"),
        formMaxPoints = mj.optInt("formMaxPoints"),
        last5For = mj.optInt("last5For"),
        last5Against = mj.optInt("last5Against"),
        currentWinStreak = mj.optInt("currentWinStreak"),
        currentUnbeatenStreak = mj.optInt("currentUnbeatenStreak"),
        currentScoringStreak = mj.optInt("currentScoringStreak"),
        longestWinStreak = mj.optInt("longestWinStreak"),
        longestUnbeatenStreak = mj.optInt("longestUnbeatenStreak"),
        leagueAvgGoalsFor = mj.optDouble("leagueAvgGoalsFor"),
        leagueAvgGoalsAgainst = mj.optDouble("leagueAvgGoalsAgainst"),
        attackVsLeague = mj.optDouble("attackVsLeague"),
        defenseVsLeague = mj.optDouble("defenseVsLeague"),
        firstGoalMatches = mj.optInt("firstGoalMatches"),
        firstGoalWins = mj.optInt("firstGoalWins"),
        firstGoalWinRate = mj.optDouble("firstGoalWinRate"),
        fellBehindMatches = mj.optInt("fellBehindMatches"),
        comebackPointMatches = mj.optInt("comebackPointMatches"),
        comebackWins = mj.optInt("comebackWins"),
        comebackRate = mj.optDouble("comebackRate"),
        biggestWin = mj.optJSONObject("biggestWin").toBrief(),
        highestScoringMatch = mj.optJSONObject("highestScoringMatch").toBrief()
    )
    // leaders also falls back to an empty object, which gives three null leaders.
    val leadersJson = root.optJSONObject("leaders") ?: JSONObject()
    // team uses the requested name when the response omits "team", and standing is null when no
    // "standing" object is present.
    return TeamStatsResponse(
        team = root.optString("team", team),
        standing = standingJson?.toStandingRow(),
        form = form,
        pastMatches = root.optJSONArray("pastMatches").toFixtures(),
        upcomingMatches = root.optJSONArray("upcomingMatches").toFixtures(),
        players = players,
        metrics = metrics,
        leaders = TeamLeaders(
            scorer = leadersJson.optJSONObject("scorer").toOverview(),
            motm = leadersJson.optJSONObject("motm").toOverview(),
            cards = leadersJson.optJSONObject("cards").toOverview()
        )
    )
}

/**
 * A missing "player" object yields a PlayerDetail built from defaults (empty id, zero counts, NaN
 * ratios) rather than an error.
 */
suspend fun playerStats(playerId: String): PlayerStatsResponse {
    val root = JSONObject(request("/players/${enc(playerId)}/stats"))
    val p = root.optJSONObject("player") ?: JSONObject()
    val player = PlayerDetail(
        id = p.optString("id"),
        teamName = p.optString("teamName"),
        name = p.optString("name"),
        sicil = p.optString("sicil"),
        isCaptain = p.optBoolean("isCaptain"),
        isGoalkeeper = p.optBoolean("isGoalkeeper"),
        position = p.optString("position"),
        positionLabel = p.optString("positionLabel"),
        goals = p.optInt("goals"),
        yellows = p.optInt("yellows"),
        reds = p.optInt("reds"),
        motm = p.optInt("motm"),
        teamPlayed = p.optInt("teamPlayed"),
        goalsPerTeamMatch = p.optDouble("goalsPerTeamMatch"),
        goalMatches = p.optInt("goalMatches"),
        last5Goals = p.optInt("last5Goals"),
        teamPosition = p.optInt("teamPosition"),
        teamPoints = p.optInt("teamPoints"),
        appearances = p.optInt("appearances"),
        starts = p.optInt("starts"),
        subAppearances = p.optInt("subAppearances"),
        minutes = p.optInt("minutes"),
        trackedMatches = p.optInt("trackedMatches"),
        goalsPerAppearance = p.optDouble("goalsPerAppearance"),
        goalsPer60 = p.optDouble("goalsPer60")
    )
    // Each history entry carries its match context (id, date, teams, score) alongside the event
    // type, card type and minute. A missing array gives an empty history.
    val history = (root.optJSONArray("history") ?: JSONArray()).let { arr ->
        (0 until arr.length()).map { i ->
            val x = arr.getJSONObject(i)
            PlayerHistoryEvent(
                type = x.optString("type"),
                cardType = x.optString("cardType"),
                minute = x.optInt("minute"),
                matchId = x.optString("matchId"),
                matchDate = x.optString("matchDate"),
                teamA = x.optString("teamA"),
                teamB = x.optString("teamB"),
                scoreA = x.optInt("scoreA"),
                scoreB = x.optInt("scoreB")
            )
        }
    }
    return PlayerStatsResponse(player, history)
}

/**
 * Used by playerOverview, the teamStats leaders and both tournament-seven player lists, so the
 * field set here must cover all of them. name prefers "playerName", falls back to "name", then to
 * an empty string. votes, votePercent and statScore read as 0, NaN and NaN where a reply does not
 * send them.
 */
private fun parsePlayerOverview(p: JSONObject): PlayerOverviewStat {
    return PlayerOverviewStat(
        id = p.optString("id"),
        teamName = p.optString("teamName"),
        playerName = p.optString("playerName", p.optString("name")),
        sicil = p.optString("sicil"),
        isCaptain = p.optBoolean("isCaptain"),
        isGoalkeeper = p.optBoolean("isGoalkeeper"),
        position = p.optString("position"),
        positionLabel = p.optString("positionLabel"),
        goals = p.optInt("goals"),
        goalMatches = p.optInt("goalMatches"),
        yellows = p.optInt("yellows"),
        reds = p.optInt("reds"),
        motm = p.optInt("motm"),
        teamPlayed = p.optInt("teamPlayed"),
        goalsPerTeamMatch = p.optDouble("goalsPerTeamMatch"),
        appearances = p.optInt("appearances"),
        starts = p.optInt("starts"),
        subAppearances = p.optInt("subAppearances"),
        minutes = p.optInt("minutes"),
        trackedMatches = p.optInt("trackedMatches"),
        goalsPerAppearance = p.optDouble("goalsPerAppearance"),
        goalsPer60 = p.optDouble("goalsPer60"),
        votes = p.optInt("votes"),
        votePercent = p.optDouble("votePercent"),
        statScore = p.optDouble("statScore")
    )
}

/**
 * Returns one PlayerOverviewStat per array element in server order; any non-object element throws.
 */
suspend fun playerOverview(): List<PlayerOverviewStat> {
    val arr = JSONArray(request("/stats/players"))
    return (0 until arr.length()).map { parsePlayerOverview(arr.getJSONObject(it)) }
}

/**
 * Reads only four fields per entry and keeps the order as sent.
 */
suspend fun scorers(): List<ScorerStat> {
    val arr = JSONArray(request("/stats/scorers"))
    return (0 until arr.length()).map { i ->
        val p = arr.getJSONObject(i)
        ScorerStat(
            playerId = p.optString("playerId"),
            teamName = p.optString("teamName"),
            playerName = p.optString("playerName"),
            goals = p.optInt("goals")
        )
    }
}

/**
 * Same shape as scorers, but with yellow and red counts in place of goals.
 */
suspend fun cardStats(): List<CardStat> {
    val arr = JSONArray(request("/stats/cards"))
    return (0 until arr.length()).map { i ->
        val p = arr.getJSONObject(i)
        CardStat(
            playerId = p.optString("playerId"),
            teamName = p.optString("teamName"),
            playerName = p.optString("playerName"),
            yellows = p.optInt("yellows"),
            reds = p.optInt("reds")
        )
    }
}


    /**
     * Both text fields are empty strings when missing.
     */
    suspend fun matchSummary(matchId: String): MatchSummary {
        val text = request("/matches/${enc(matchId)}/summary")
        val data = JSONObject(text)
        return MatchSummary(
            summary = data.optString("summary"),
            body = data.optString("body")
        )
    }

    /**
     * A blank voterId omits the query string entirely; e.g. voterId "" requests ".../player-vote",
     * while "ab c" requests ".../player-vote?voterId=ab%20c".
     */
    suspend fun playerVote(matchId: String, voterId: String): PlayerVoteStatus {
        val query = if (voterId.isBlank()) "" else "?voterId=${enc(voterId)}"
        return parseVote(JSONObject(request("/matches/${enc(matchId)}/player-vote$query")))
    }

    /**
     * Posts the chosen player and returns the updated vote state, parsed the same way as in
     * playerVote, so the screen can refresh from the reply without a second call.
     */
    suspend fun votePlayer(matchId: String, voterId: String, playerId: String): PlayerVoteStatus {
        return parseVote(JSONObject(request(
            "/matches/${enc(matchId)}/player-vote",
            method = "POST",
            body = JSONObject().put("voterId", voterId).put("playerId", playerId)
        )))
    }

    /**
     * Shared by playerVote and votePlayer. winner stays null unless the response carries a
     * "winner" object, and secondsRemaining reads 0 when absent.
     */
    private fun parseVote(data: JSONObject): PlayerVoteStatus {
        val candidatesArray = data.optJSONArray("candidates") ?: JSONArray()
        val candidates = (0 until candidatesArray.length()).map { index ->
            val c = candidatesArray.getJSONObject(index)
            VoteCandidate(
                id = c.optString("id"),
                teamName = c.optString("teamName"),
                name = c.optString("name"),
                isCaptain = c.optBoolean("isCaptain"),
                isGoalkeeper = c.optBoolean("isGoalkeeper")
            )
        }
        // optJSONObject returns null both for a missing key and for a value that is not an object.
        val winnerData = data.optJSONObject("winner")
        return PlayerVoteStatus(
            matchId = data.optString("matchId"),
            status = data.optString("status"),
            voteOpen = data.optBoolean("voteOpen"),
            openedAt = data.optString("openedAt"),
            closesAt = data.optString("closesAt"),
            secondsRemaining = data.optInt("secondsRemaining"),
            hasVoted = data.optBoolean("hasVoted"),
            votedPlayerId = data.optString("votedPlayerId"),
            totalVotes = data.optInt("totalVotes"),
            candidates = candidates,
            winner = winnerData?.let {
                VoteWinner(
                    playerId = it.optString("playerId"),
                    playerName = it.optString("playerName"),
                    teamName = it.optString("teamName"),
                    votes = it.optInt("votes")
                )
            }
        )
    }

    /**
     * Events keep server order. goalkeeperChange defaults to false, so events other than
     * substitutions need not send it.
     */
    suspend fun events(matchId: String): List<MatchEvent> {
        val array = JSONArray(request("/matches/${enc(matchId)}/events"))
        return (0 until array.length()).map { index ->
            val e = array.getJSONObject(index)
            MatchEvent(
                id = e.optString("id"),
                type = e.optString("type"),
                teamName = e.optString("teamName"),
                playerName = e.optString("playerName"),
                cardType = e.optString("cardType"),
                playerOut = e.optString("playerOut"),
                playerIn = e.optString("playerIn"),
                goalkeeperChange = e.optBoolean("goalkeeperChange", false),
                minute = e.optInt("minute"),
                createdAt = e.optString("createdAt")
            )
        }
    }

    /**
     * Only id and name are read, passed positionally to PlayerItem; the team name is encoded as
     * one path segment.
     */
    suspend fun players(team: String): List<PlayerItem> {
        val array = JSONArray(request("/teams/${enc(team)}/players"))
        return (0 until array.length()).map { index ->
            val p = array.getJSONObject(index)
            PlayerItem(p.optString("id"), p.optString("name"))
        }
    }


    /**
     * Reads both teams' lineups for a match. The local toPlayer, toPlayers and toTeam helpers are
     * repeated in saveMatchLineup, so a change to the lineup JSON shape has to be made in both
     * places.
     */
    suspend fun matchLineup(matchId: String): MatchLineupStatus {
        val root = JSONObject(request("/matches/${enc(matchId)}/lineup"))
        // Written for a nullable receiver with a fallback per field, though toPlayers only passes
        // the non-null result of getJSONObject.
        fun JSONObject?.toPlayer(): MatchLineupPlayer = MatchLineupPlayer(
            playerId = this?.optString("playerId") ?: "",
            playerName = this?.optString("playerName") ?: "",
            teamName = this?.optString("teamName") ?: "",
            squadRole = this?.optString("squadRole") ?: "",
            sortOrder = this?.optInt("sortOrder") ?: 0
        )
        // length().orZero() makes the range empty when the array is missing, so the this!! inside
        // map only runs when the array exists; e.g. no "substitutes" key gives 0 until 0 and an
        // empty list.
        fun JSONArray?.toPlayers(): List<MatchLineupPlayer> = (0 until this?.length().orZero()).map { i -> this!!.getJSONObject(i).toPlayer() }
        // A missing team object yields MatchLineupTeam() with its constructor defaults.
        fun JSONObject?.toTeam(): MatchLineupTeam {
            val o = this ?: return MatchLineupTeam()
            // currentOnField is a list of strings, with the array looked up again for each index.
            // The same orZero guard keeps the !! from running on a missing array.
            return MatchLineupTeam(
                teamName = o.optString("teamName"),
                configured = o.optBoolean("configured"),
                starters = o.optJSONArray("starters").toPlayers(),
                substitutes = o.optJSONArray("substitutes").toPlayers(),
                squadCount = o.optInt("squadCount"),
                currentOnField = (0 until o.optJSONArray("currentOnField")?.length().orZero()).map { i -> o.optJSONArray("currentOnField")!!.optString(i) }
            )
        }
        return MatchLineupStatus(
            matchId = root.optString("matchId"),
            status = root.optString("status"),
            teamA = root.optJSONObject("teamA").toTeam(),
            teamB = root.optJSONObject("teamB").toTeam()
        )
    }

    /**
     * Sends one team's ordered starter and substitute ids with PUT and parses the reply exactly as
     * matchLineup does.
     */
    suspend fun saveMatchLineup(
        matchId: String,
        teamName: String,
        starterIds: List<String>,
        substituteIds: List<String>,
        pin: String
    ): MatchLineupStatus {
        // The id lists become JSON arrays in the caller's order; an empty list is sent as []
        // rather than omitted.
        val body = JSONObject()
            .put("teamName", teamName)
            .put("starterIds", JSONArray(starterIds))
            .put("substituteIds", JSONArray(substituteIds))
        // Admin endpoint: the pin travels as a header, and any non-2xx reply surfaces as the
        // IllegalStateException from request.
        val root = JSONObject(request("/admin/matches/${enc(matchId)}/lineup", method = "PUT", pin = pin, body = body))
        // Same helper as in matchLineup; the two copies must stay identical for both calls to
        // yield the same structure.
        fun JSONObject?.toPlayer(): MatchLineupPlayer = MatchLineupPlayer(
            playerId = this?.optString("playerId") ?: "",
            playerName = this?.optString("playerName") ?: "",
            teamName = this?.optString("teamName") ?: "",
            squadRole = this?.optString("squadRole") ?: "",
            sortOrder = this?.optInt("sortOrder") ?: 0
        )
        fun JSONArray?.toPlayers(): List<MatchLineupPlayer> = (0 until this?.length().orZero()).map { i -> this!!.getJSONObject(i).toPlayer() }
        fun JSONObject?.toTeam(): MatchLineupTeam {
            val o = this ?: return MatchLineupTeam()
            return MatchLineupTeam(
                teamName = o.optString("teamName"),
                configured = o.optBoolean("configured"),
                starters = o.optJSONArray("starters").toPlayers(),
                substitutes = o.optJSONArray("substitutes").toPlayers(),
                squadCount = o.optInt("squadCount"),
                currentOnField = (0 until o.optJSONArray("currentOnField")?.length().orZero()).map { i -> o.optJSONArray("currentOnField")!!.optString(i) }
            )
        }
        return MatchLineupStatus(
            matchId = root.optString("matchId"),
            status = root.optString("status"),
            teamA = root.optJSONObject("teamA").toTeam(),
            teamB = root.optJSONObject("teamB").toTeam()
        )
    }

    /**
     * action is appended to the path without enc, so it must already be a valid path segment. The
     * empty JSON object makes request send "{}" as the POST body.
     */
    suspend fun action(matchId: String, action: String, pin: String) {
        request("/admin/matches/${enc(matchId)}/$action", "POST", pin, JSONObject())
    }

    /**
     * Team and player are sent by name, not by id, together with the minute.
     */
    suspend fun goal(matchId: String, team: String, player: String, minute: Int, pin: String) {
        request("/admin/matches/${enc(matchId)}/goal", "POST", pin, JSONObject().put("teamName", team).put("playerName", player).put("minute", minute))
    }

    /**
     * card is sent as cardType unchanged; no value check is done here.
     */
    suspend fun card(matchId: String, team: String, player: String, card: String, minute: Int, pin: String) {
        request("/admin/matches/${enc(matchId)}/card", "POST", pin, JSONObject().put("teamName", team).put("playerName", player).put("cardType", card).put("minute", minute))
    }

    /**
     * goalkeeperChange is always included, so an ordinary substitution sends an explicit false.
     */
    suspend fun substitution(matchId: String, team: String, playerOut: String, playerIn: String, minute: Int, goalkeeperChange: Boolean, pin: String) {
        request("/admin/matches/${enc(matchId)}/substitution", "POST", pin, JSONObject().put("teamName", team).put("playerOut", playerOut).put("playerIn", playerIn).put("minute", minute).put("goalkeeperChange", goalkeeperChange))
    }

    /**
     * Both ids are encoded. No body is passed, so request never opens the output stream for this
     * DELETE.
     */
    suspend fun deleteEvent(matchId: String, eventId: String, pin: String) {
        request("/admin/matches/${enc(matchId)}/events/${enc(eventId)}", "DELETE", pin)
    }

    /**
     * imageData travels inline as a string in the JSON body, so a large image makes one large
     * request. Returns the new id, or an empty string if the reply lacks "newsId".
     */
    suspend fun createNews(title: String, summary: String, detail: String, imageData: String, pin: String): String {
        val text = request("/admin/news", "POST", pin, JSONObject().put("title", title).put("summary", summary).put("body", detail).put("imageData", imageData))
        return JSONObject(text).optString("newsId")
    }

    /**
     * The list and detail calls share parseNews, so both produce the same NewsItem fields.
     */
    suspend fun news(): List<NewsItem> {
        val text = request("/news")
        val array = JSONArray(text)
        return (0 until array.length()).map { index -> parseNews(array.getJSONObject(index)) }
    }

    /**
     * Expects a single JSON object for the id; an array or text body throws while parsing.
     */
    suspend fun newsDetail(id: String): NewsItem {
        val text = request("/news/${enc(id)}")
        return parseNews(JSONObject(text))
    }

    /**
     * Comments are mapped in server order, and missing fields become empty strings.
     */
    suspend fun newsComments(newsId: String): List<NewsComment> {
        val text = request("/news/${enc(newsId)}/comments")
        val array = JSONArray(text)
        return (0 until array.length()).map { index ->
            val data = array.getJSONObject(index)
            NewsComment(
                id = data.optString("id"),
                authorName = data.optString("authorName"),
                body = data.optString("body"),
                createdAt = data.optString("createdAt")
            )
        }
    }

    /**
     * Public endpoint: no pin is sent, unlike deleteNewsComment.
     */
    suspend fun addNewsComment(newsId: String, authorName: String, body: String) {
        request("/news/${enc(newsId)}/comments", "POST", body = JSONObject().put("authorName", authorName).put("body", body))
    }

    /**
     * Admin removal, identified by the pin header; both ids are encoded as path segments.
     */
    suspend fun deleteNewsComment(newsId: String, commentId: String, pin: String) {
        request("/admin/news/${enc(newsId)}/comments/${enc(commentId)}", "DELETE", pin)
    }

    /**
     * hasImage uses the server flag when present, and otherwise whether imageData is non-blank;
     * e.g. an entry with "hasImage": true but no imageData keeps true, while one with only a
     * non-blank imageData also gives true.
     */
    private fun parseNews(data: JSONObject): NewsItem {
        val image = data.optString("imageData")
        return NewsItem(
            id = data.optString("id"),
            title = data.optString("title"),
            summary = data.optString("summary"),
            body = data.optString("body"),
            imageData = image,
            hasImage = data.optBoolean("hasImage", image.isNotBlank()),
            createdAt = data.optString("createdAt"),
            commentCount = data.optInt("commentCount")
        )
    }


    /**
     * A blank voterId omits the query, as in playerVote.
     */
    suspend fun favorite(matchId: String, voterId: String): FavoriteStatus {
        val query = if (voterId.isBlank()) "" else "?voterId=${enc(voterId)}"
        return parseFavorite(JSONObject(request("/matches/${enc(matchId)}/favorite$query")))
    }

    /**
     * choice is passed through unchanged, and the reply is parsed into the full favorite state.
     */
    suspend fun saveFavorite(matchId: String, voterId: String, choice: String): FavoriteStatus {
        return parseFavorite(JSONObject(request(
            "/matches/${enc(matchId)}/favorite",
            method = "POST",
            body = JSONObject().put("voterId", voterId).put("choice", choice)
        )))
    }

    /**
     * A missing result entry gives a blank choice and team with 0 votes and 0.0 percent. A present
     * entry without "percent" gives NaN, because the ?: only covers a null object.
     */
    private fun parseFavoriteChoice(data: JSONObject?): FavoriteChoiceResult {
        return FavoriteChoiceResult(
            choice = data?.optString("choice") ?: "",
            team = data?.optString("team") ?: "",
            votes = data?.optInt("votes") ?: 0,
            percent = data?.optDouble("percent") ?: 0.0
        )
    }

    /**
     * results is read once; home, draw and away each tolerate a missing entry through
     * parseFavoriteChoice.
     */
    private fun parseFavorite(data: JSONObject): FavoriteStatus {
        val results = data.optJSONObject("results")
        return FavoriteStatus(
            ok = data.optBoolean("ok"),
            enabled = data.optBoolean("enabled"),
            matchId = data.optString("matchId"),
            status = data.optString("status"),
            votingOpen = data.optBoolean("votingOpen"),
            teamA = data.optString("teamA"),
            teamB = data.optString("teamB"),
            hasVoted = data.optBoolean("hasVoted"),
            myChoice = data.optString("myChoice"),
            totalVotes = data.optInt("totalVotes"),
            results = FavoriteResults(
                home = parseFavoriteChoice(results?.optJSONObject("home")),
                draw = parseFavoriteChoice(results?.optJSONObject("draw")),
                away = parseFavoriteChoice(results?.optJSONObject("away"))
            )
        )
    }

    /**
     * Same query rule as favorite and playerVote: a blank voterId sends no query string.
     */
    suspend fun scorePrediction(matchId: String, voterId: String): ScorePredictionStatus {
        val query = if (voterId.isBlank()) "" else "?voterId=${enc(voterId)}"
        return parseScorePrediction(JSONObject(request("/matches/${enc(matchId)}/score-prediction$query")))
    }

    /**
     * Both scores are sent as ints with no range check here.
     */
    suspend fun saveScorePrediction(matchId: String, voterId: String, homeScore: Int, awayScore: Int): ScorePredictionStatus {
        return parseScorePrediction(JSONObject(request(
            "/matches/${enc(matchId)}/score-prediction",
            method = "POST",
            body = JSONObject()
                .put("voterId", voterId)
                .put("homeScore", homeScore)
                .put("awayScore", awayScore)
        )))
    }

    /**
     * finalScore and myPrediction stay null when their objects are absent or not objects.
     */
    private fun parseScorePrediction(data: JSONObject): ScorePredictionStatus {
        val mine = data.optJSONObject("myPrediction")
        val final = data.optJSONObject("finalScore")
        return ScorePredictionStatus(
            ok = data.optBoolean("ok"),
            enabled = data.optBoolean("enabled"),
            matchId = data.optString("matchId"),
            status = data.optString("status"),
            predictionOpen = data.optBoolean("predictionOpen"),
            teamA = data.optString("teamA"),
            teamB = data.optString("teamB"),
            finalScore = final?.let { ScoreValue(it.optInt("homeScore"), it.optInt("awayScore")) },
            hasPrediction = data.optBoolean("hasPrediction"),
            myPrediction = mine?.let {
                ScorePredictionValue(
                    homeScore = it.optInt("homeScore"),
                    awayScore = it.optInt("awayScore"),
                    updatedAt = it.optString("updatedAt")
                )
            },
            totalPredictions = data.optInt("totalPredictions"),
            correctPredictions = when {
                // isNull is true both for a missing key and for JSON null, which keeps null
                // distinct from a real count of 0; e.g. {"correctPredictions":0} gives 0, while no
                // key gives null.
                data.isNull("correctPredictions") -> null
                else -> data.optInt("correctPredictions")
            }
        )
    }

    /**
     * suspended and issued share the local items helper, which turns each element into a
     * SuspensionItem through toSuspension.
     */
    suspend fun matchDiscipline(matchId: String): MatchDisciplineStatus {
        val root = JSONObject(request("/matches/${enc(matchId)}/discipline"))
        // Same orZero guard as the lineup helpers: a missing array gives an empty range, so this!!
        // never runs on null.
        fun JSONArray?.items(): List<SuspensionItem> = (0 until this?.length().orZero()).map { i -> this!!.getJSONObject(i).toSuspension() }
        return MatchDisciplineStatus(
            ok = root.optBoolean("ok"),
            matchId = root.optString("matchId"),
            status = root.optString("status"),
            teamA = root.optString("teamA"),
            teamB = root.optString("teamB"),
            suspended = root.optJSONArray("suspended").items(),
            issued = root.optJSONArray("issued").items()
        )
    }

    /**
     * Sends the new match count with a fixed note text. Only the ok flag is taken from the reply,
     * defaulting to true when absent; every other field of the returned status comes from the
     * constructor's defaults.
     */
    suspend fun updateSuspension(suspensionId: String, imposedMatches: Int, pin: String): MatchDisciplineStatus {
        val root = JSONObject(request(
            "/admin/suspensions/${enc(suspensionId)}",
            method = "POST",
            pin = pin,
            body = JSONObject().put("imposedMatches", imposedMatches).put("note", "Gözlemci ceza düzenlemesi")
        ))
        return MatchDisciplineStatus(root.optBoolean("ok", true))
    }

    /**
     * stream is null when the reply has no "stream" object. hasStream is read separately and is
     * not derived from it.
     */
    suspend fun matchStream(matchId: String): MatchStreamStatus {
        val root = JSONObject(request("/matches/${enc(matchId)}/stream"))
        val stream = root.optJSONObject("stream")
        return MatchStreamStatus(
            ok = root.optBoolean("ok"),
            enabled = root.optBoolean("enabled"),
            matchId = root.optString("matchId"),
            status = root.optString("status"),
            teamA = root.optString("teamA"),
            teamB = root.optString("teamB"),
            hasStream = root.optBoolean("hasStream"),
            stream = stream?.let {
                MatchStream(
                    videoId = it.optString("videoId"),
                    youtubeUrl = it.optString("youtubeUrl"),
                    embedUrl = it.optString("embedUrl"),
                    label = it.optString("label"),
                    mode = it.optString("mode"),
                    updatedAt = it.optString("updatedAt")
                )
            }
        )
    }

    /**
     * isActive is always sent as true, so this call only ever sets an active stream; removal goes
     * through deleteMatchStream.
     */
    suspend fun saveMatchStream(matchId: String, youtubeUrl: String, pin: String) {
        request(
            "/admin/matches/${enc(matchId)}/stream",
            method = "POST",
            pin = pin,
            body = JSONObject().put("youtubeUrl", youtubeUrl).put("isActive", true)
        )
    }

    /**
     * DELETE with only the pin header and no body.
     */
    suspend fun deleteMatchStream(matchId: String, pin: String) {
        request("/admin/matches/${enc(matchId)}/stream", method = "DELETE", pin = pin)
    }

    /**
     * Builds a side-by-side preview of both teams, plus their last head-to-head meeting, from one
     * response.
     */
    suspend fun matchPreview(matchId: String): MatchPreview {
        val root = JSONObject(request("/matches/${enc(matchId)}/preview"))
        // A missing team object yields TeamPreview() defaults. A present one reuses toStandingRow
        // for its table row and reads form and streaks as string lists behind the same orZero
        // guard.
        fun JSONObject?.toTeamPreview(): TeamPreview {
            val t = this ?: return TeamPreview()
            return TeamPreview(
                team = t.optString("team"),
                standing = t.optJSONObject("standing")?.toStandingRow(),
                cleanSheets = t.optInt("cleanSheets"),
                avgScored = t.optDouble("avgScored"),
                avgConceded = t.optDouble("avgConceded"),
                goalDiffPerMatch = t.optDouble("goalDiffPerMatch"),
                winRate = t.optDouble("winRate"),
                formPoints = t.optInt("formPoints"),
                last5For = t.optInt("last5For"),
                last5Against = t.optInt("last5Against"),
                leagueAvgFor = t.optDouble("leagueAvgFor"),
                leagueAvgAgainst = t.optDouble("leagueAvgAgainst"),
                form = (0 until t.optJSONArray("form")?.length().orZero()).map { i -> t.optJSONArray("form")!!.optString(i) },
                streaks = (0 until t.optJSONArray("streaks")?.length().orZero()).map { i -> t.optJSONArray("streaks")!!.optString(i) },
                topPlayers = (0 until t.optJSONArray("topPlayers")?.length().orZero()).map { i ->
                    val p = t.optJSONArray("topPlayers")!!.getJSONObject(i)
                    // Top players keep server order, and goalsPerTeamMatch is NaN when missing.
                    PreviewPlayer(
                        id = p.optString("id"),
                        name = p.optString("name"),
                        team = p.optString("team"),
                        position = p.optString("position"),
                        goals = p.optInt("goals"),
                        yellows = p.optInt("yellows"),
                        reds = p.optInt("reds"),
                        motm = p.optInt("motm"),
                        goalsPerTeamMatch = p.optDouble("goalsPerTeamMatch")
                    )
                }
            )
        }
        // Null when the reply has no "lastH2H" object.
        val h2h = root.optJSONObject("lastH2H")?.let {
            H2HMatch(
                id = it.optString("id"),
                matchDate = it.optString("matchDate"),
                matchTime = it.optString("matchTime"),
                teamA = it.optString("teamA"),
                teamB = it.optString("teamB"),
                scoreA = it.optInt("scoreA"),
                scoreB = it.optInt("scoreB")
            )
        }
        return MatchPreview(
            ok = root.optBoolean("ok"),
            matchId = root.optString("matchId"),
            status = root.optString("status"),
            teamA = root.optJSONObject("teamA").toTeamPreview(),
            teamB = root.optJSONObject("teamB").toTeamPreview(),
            lastH2H = h2h
        )
    }

    /**
     * Unlike the vote, favorite and prediction calls, voterId is always appended, even when blank or null,
     * which gives "?voterId=". The reply carries the voter's own ballot, the candidate and result
     * lists, per-role rankings and per-role counts.
     */
    suspend fun tournamentSeven(voterId: String?): TournamentSevenStatus {
        val path = "/tournament-seven?voterId=${enc(voterId.orEmpty())}"
        val root = JSONObject(request(path))
        // Reads the role array named by role (e.g. "GK") out of the "myBallot" sub-object; a
        // missing ballot or role gives an empty list.
        fun JSONObject?.ballotRole(role: String): List<String> {
            val b = this?.optJSONObject("myBallot")
            val a = b?.optJSONArray(role) ?: return emptyList()
            return (0 until a.length()).map { a.optString(it) }
        }
        // Parses the array of player objects under key through parsePlayerOverview. A null
        // receiver or missing key returns an empty list, which lets it chain directly on
        // optJSONObject("roleRankings").
        fun JSONObject?.playerList(key: String): List<PlayerOverviewStat> {
            val a = this?.optJSONArray(key) ?: return emptyList()
            return (0 until a.length()).map { i -> parsePlayerOverview(a.getJSONObject(i)) }
        }
        // counts may be null, in which case each role count falls back to 0.
        val counts = root.optJSONObject("positionCounts")
        return TournamentSevenStatus(
            ok = root.optBoolean("ok"),
            votingOpen = root.optBoolean("votingOpen"),
            resultsPublished = root.optBoolean("resultsPublished"),
            totalBallots = root.optInt("totalBallots"),
            totalSelections = root.optInt("totalSelections"),
            lastVoteAt = root.optString("lastVoteAt"),
            myBallot = TournamentSevenBallot(
                GK = root.ballotRole("GK"),
                DEF = root.ballotRole("DEF"),
                MID = root.ballotRole("MID"),
                FWD = root.ballotRole("FWD")
            ),
            candidates = root.playerList("candidates"),
            fanSeven = root.playerList("fanSeven"),
            roleRankings = TournamentRoleRankings(
                GK = root.optJSONObject("roleRankings").playerList("GK"),
                DEF = root.optJSONObject("roleRankings").playerList("DEF"),
                MID = root.optJSONObject("roleRankings").playerList("MID"),
                FWD = root.optJSONObject("roleRankings").playerList("FWD")
            ),
            statSeven = root.playerList("statSeven"),
            positionCounts = TournamentPositionCounts(
                GK = counts?.optInt("GK") ?: 0,
                DEF = counts?.optInt("DEF") ?: 0,
                MID = counts?.optInt("MID") ?: 0,
                FWD = counts?.optInt("FWD") ?: 0
            )
        )
    }

    /**
     * Takes two round trips: the vote POST, then a fresh GET through tournamentSeven, so the
     * returned status reflects the server after the save.
     */
    suspend fun saveTournamentSeven(voterId: String, ballot: TournamentSevenBallot): TournamentSevenStatus {
        // Builds a new JSONArray by putting each id, which keeps the ballot's order within each
        // role.
        fun arr(xs: List<String>) = JSONArray().apply { xs.forEach { put(it) } }
        val body = JSONObject()
            .put("voterId", voterId)
            .put("ballot", JSONObject()
                .put("GK", arr(ballot.GK))
                .put("DEF", arr(ballot.DEF))
                .put("MID", arr(ballot.MID))
                .put("FWD", arr(ballot.FWD)))
        val path = "/tournament-seven/vote"
        // Yanıt yalnızca JSON olarak doğrulanır; güncel durum yeniden alınır.
        JSONObject(request(path, method = "POST", body = body))
        // Any failure in the POST, including a non-JSON reply, throws before this re-fetch runs.
        return tournamentSeven(voterId)
    }

    /**
     * position is sent as given; nothing here checks it against the role codes.
     */
    suspend fun updatePlayerPosition(playerId: String, position: String, pin: String) {
        request(
            "/admin/players/${enc(playerId)}/position",
            method = "POST",
            pin = pin,
            body = JSONObject().put("position", position)
        )
    }

    /**
     * Both flags are always sent together, so a caller changing one must pass the current value of
     * the other.
     */
    suspend fun updateTournamentSevenSettings(votingOpen: Boolean, resultsPublished: Boolean, pin: String) {
        request(
            "/admin/tournament-seven/settings",
            method = "POST",
            pin = pin,
            body = JSONObject().put("votingOpen", votingOpen).put("resultsPublished", resultsPublished)
        )
    }

    /**
     * The newest published build of the app, which AppUpdatePrompt compares with its own.
     */
    suspend fun appVersion(): AppVersion {
        val data = JSONObject(request("/app/version"))
        return AppVersion(data.optInt("versionCode"), data.optString("versionName"), data.optString("apkUrl"))
    }

    /**
     * URLEncoder produces form encoding, where a space becomes "+", and in a URL path that "+"
     * would not mean a space, so it is swapped for "%20". A literal "+" in the input is already
     * "%2B" and is unaffected; e.g. "A B+C" becomes "A+B%2BC" and then "A%20B%2BC".
     */
    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}

/**
 * Turns a nullable array into a list of its objects; toSuspension uses it for blockedMatches. Any
 * non-object element makes getJSONObject throw.
 */
private fun JSONArray?.orEmpty(): List<JSONObject> {
    if (this == null) return emptyList()
    return (0 until length()).map { getJSONObject(it) }
}

/**
 * Shared by the suspended and issued lists of matchDiscipline. Counters read 0 and flags read
 * false when absent, and blockedMatches is empty when the key is missing.
 */
private fun JSONObject.toSuspension(): SuspensionItem {
    val o = this
    val blocked = o.optJSONArray("blockedMatches")
    return SuspensionItem(
        id = o.optString("id"),
        sourceMatchId = o.optString("sourceMatchId"),
        sourceEventId = o.optString("sourceEventId"),
        playerId = o.optString("playerId"),
        playerName = o.optString("playerName"),
        teamName = o.optString("teamName"),
        reason = o.optString("reason"),
        autoMatches = o.optInt("autoMatches"),
        imposedMatches = o.optInt("imposedMatches"),
        servedMatches = o.optInt("servedMatches"),
        remainingMatches = o.optInt("remainingMatches"),
        adminOverride = o.optBoolean("adminOverride"),
        adminNote = o.optString("adminNote"),
        active = o.optBoolean("active"),
        blockedMatches = blocked.orEmpty().map { b ->
            SuspensionBlockedMatch(
                id = b.optString("id"),
                matchDate = b.optString("matchDate"),
                matchTime = b.optString("matchTime"),
                teamA = b.optString("teamA"),
                teamB = b.optString("teamB"),
                status = b.optString("status")
            )
        }
    )
}

/**
 * Used in the array-length guards so a missing array gives the range 0 until 0.
 */
private fun Int?.orZero(): Int = this ?: 0
