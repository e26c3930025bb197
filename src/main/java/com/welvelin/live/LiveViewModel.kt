/*
 * Holds the state that a Compose live-football screen observes and changes it through coroutines
 * in viewModelScope, which end when the ViewModel is cleared. The init block starts a polling loop
 * that calls refresh, and refresh throttles the standings and news fetches with timestamps. The
 * open and close methods keep one detail view at a time by clearing the other selections
 * (selectedMatch, selectedTeam, selectedPlayer, selectedNews, showTournamentSeven) and resetting
 * the state tied to them. Observer-only writes need observerPin and usually selectedMatch, both
 * captured before the coroutine starts. They hand work to same-named helpers or Task objects that
 * receive this instance, which is why several fields have an internal setter.
 */
package com.welvelin.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveViewModel : ViewModel() {
    /**
     * Each field is snapshot state, so a Compose reader recomposes when it is reassigned; the UI
     * can read the public getters, but only this class, or same-module code where the setter is
     * internal, can assign them.
     */
    var matches by mutableStateOf<List<LiveMatch>>(emptyList())
        private set
    var standings by mutableStateOf<List<StandingRow>>(emptyList())
        private set
    var playoff by mutableStateOf<PlayoffInfo?>(null)
        private set
    var playoffRule by mutableStateOf("")
        private set
    var selectedMatch by mutableStateOf<LiveMatch?>(null)
        private set
    var events by mutableStateOf<List<MatchEvent>>(emptyList())
        internal set
    var playersA by mutableStateOf<List<PlayerItem>>(emptyList())
        private set
    var playersB by mutableStateOf<List<PlayerItem>>(emptyList())
        private set
    var matchSummary by mutableStateOf<MatchSummary?>(null)
        private set
    var voteStatus by mutableStateOf<PlayerVoteStatus?>(null)
        private set
    var voteError by mutableStateOf<String?>(null)
        private set
    var favoriteStatus by mutableStateOf<FavoriteStatus?>(null)
        internal set
    var scorePredictionStatus by mutableStateOf<ScorePredictionStatus?>(null)
        internal set
    var disciplineStatus by mutableStateOf<MatchDisciplineStatus?>(null)
        internal set
    var streamStatus by mutableStateOf<MatchStreamStatus?>(null)
        internal set
    var matchPreview by mutableStateOf<MatchPreview?>(null)
        private set
    var lineupStatus by mutableStateOf<MatchLineupStatus?>(null)
        private set
    var selectedTeam by mutableStateOf<String?>(null)
        private set
    var teamStats by mutableStateOf<TeamStatsResponse?>(null)
        internal set
    var selectedPlayer by mutableStateOf<String?>(null)
        private set
    var playerStats by mutableStateOf<PlayerStatsResponse?>(null)
        private set
    var scorers by mutableStateOf<List<ScorerStat>>(emptyList())
        private set
    var cardStats by mutableStateOf<List<CardStat>>(emptyList())
        private set
    var playerOverview by mutableStateOf<List<PlayerOverviewStat>>(emptyList())
        internal set
    var tournamentSeven by mutableStateOf<TournamentSevenStatus?>(null)
        internal set
    var showTournamentSeven by mutableStateOf(false)
        private set
    var statsError by mutableStateOf<String?>(null)
        private set
    var news by mutableStateOf<List<NewsItem>>(emptyList())
        internal set
    var selectedNews by mutableStateOf<NewsItem?>(null)
        internal set
    var newsComments by mutableStateOf<List<NewsComment>>(emptyList())
        internal set
    var newsError by mutableStateOf<String?>(null)
        internal set
    var observerPin by mutableStateOf<String?>(null)
        internal set
    var error by mutableStateOf<String?>(null)
        internal set
    /**
     * Epoch-millisecond times of the last successful throttled fetch; 0 means never, and the
     * isEmpty checks in refresh also force a fetch when the list is empty.
     */
    private var lastNewsRefreshAt = 0L
    private var lastStandingsRefreshAt = 0L

    init {
        // Seçili maç canlıysa ya da devre arasındaysa 8 sn'de bir, aksi halde 30 sn'de bir yenilenir.
        // Puan durumu ve haberler daha seyrek güncellenir (aşağıda throttle).
        viewModelScope.launch {
            // The loop runs until viewModelScope is cancelled and polls faster only while the
            // selected match is LIVE or HALFTIME.
            while (true) {
                // refresh only launches its own coroutine and returns, so the delay starts at
                // once, and status below is read before this round's update to selectedMatch has
                // landed.
                refresh()
                val status = selectedMatch?.status
                delay(if (status == "LIVE" || status == "HALFTIME") 8000L else 30000L)
            }
        }
        // Scorer and card stats load once here and later only through refreshStats calls, not in
        // the polling loop.
        refreshStats()
    }

    fun refresh() {
        viewModelScope.launch {
            try {
                // Maç listesi her turda yenilenir
                matches = Api.matches()
                // Puan durumu ve playoff sıralaması en fazla 60 sn'de bir yenilenir
                val now = System.currentTimeMillis()
                // Example: with the last fetch at 100000 ms and now at 150000 ms, 50000 is under
                // 60000, so the table is skipped unless standings is still empty.
                if (standings.isEmpty() || now - lastStandingsRefreshAt >= 60_000) {
                    val table = Api.standings()
                    standings = table.rows
                    playoff = table.playoff
                    playoffRule = table.playoffRule
                    lastStandingsRefreshAt = now
                }
                selectedMatch?.let { old ->
                    val latest = matches.firstOrNull { it.id == old.id } ?: old
                    selectedMatch = latest
                    // Canlı ya da devre arasındaki maçta olayları ve yayın durumunu yenile.
                    if (latest.status == "LIVE" || latest.status == "HALFTIME") {
                        // An exception here escapes to the outer catch, so error is set and error
                        // = null below is skipped for this round.
                        events = Api.events(old.id)
                        // A failed stream fetch keeps the previous streamStatus instead of
                        // clearing it.
                        streamStatus = runCatching { Api.matchStream(old.id) }.getOrNull() ?: streamStatus
                    }
                    // Bitmiş maçta özeti bir kez al (varsa)
                    if (latest.status == "FINISHED" && matchSummary == null) {
                        matchSummary = runCatching { Api.matchSummary(old.id) }.getOrNull()
                    }
                }
                error = null
            } catch (e: Exception) { error = e.message }

            // Haberler — yalnızca maç detayı açık değilken ve en fazla 120 sn'de bir.
            // Açık haberin yorumları da burada tazelenir.
            val nowNews = System.currentTimeMillis()
            // This block has its own try and runs even when the match block failed; a failed fetch
            // leaves lastNewsRefreshAt unchanged, so the next round tries again.
            if (selectedMatch == null && (news.isEmpty() || nowNews - lastNewsRefreshAt >= 120_000)) {
                try {
                    news = Api.news()
                    selectedNews?.let { newsComments = Api.newsComments(it.id) }
                    lastNewsRefreshAt = nowNews
                    newsError = null
                } catch (e: Exception) {
                    newsError = e.message
                }
            }
        }
    }

    fun refreshStats() {
        viewModelScope.launch {
            try {
                // The three calls run in order, so a failure in a later one leaves the earlier
                // lists already replaced and the rest unchanged.
                scorers = Api.scorers()
                cardStats = Api.cardStats()
                playerOverview = Api.playerOverview()
                statsError = null
            } catch (e: Exception) { statsError = e.message }
        }
    }

    /**
     * Leaves only the team view selected; teamStats is cleared first so the previous team's
     * numbers are not shown while the new ones load.
     */
    fun openTeam(team: String) {
        selectedNews = null
        selectedMatch = null
        selectedPlayer = null
        showTournamentSeven = false
        selectedTeam = team
        teamStats = null
        viewModelScope.launch {
            try { teamStats = Api.teamStats(team); error = null }
            catch (e: Exception) { error = e.message }
        }
    }

    fun closeTeam() {
        selectedTeam = null
        teamStats = null
        selectedPlayer = null
        playerStats = null
    }

    fun openPlayer(playerId: String) {
        // A blank id is ignored without touching the current player state.
        if (playerId.isBlank()) return
        // selectedTeam is left as it is, so the player view sits on top of the team view;
        // closeTeam clears both.
        selectedPlayer = playerId
        playerStats = null
        viewModelScope.launch {
            try { playerStats = Api.playerStats(playerId); error = null }
            catch (e: Exception) { error = e.message }
        }
    }

    fun closePlayer() {
        selectedPlayer = null
        playerStats = null
    }

    /**
     * Clears the other selections so only the tournament-seven view is open, then loads it for the
     * given voter.
     */
    fun openTournamentSeven(voterId: String) {
        selectedNews = null
        selectedMatch = null
        selectedTeam = null
        selectedPlayer = null
        showTournamentSeven = true
        loadTournamentSeven(voterId)
    }

    fun closeTournamentSeven() {
        showTournamentSeven = false
        tournamentSeven = null
    }

    fun loadTournamentSeven(voterId: String) {
        viewModelScope.launch { LoadTournamentSevenTask(voterId, this@LiveViewModel)() }
    }

    fun saveTournamentSeven(voterId: String, ballot: TournamentSevenBallot, done: (Boolean) -> Unit = {}) {
        viewModelScope.launch { saveTournamentSeven(voterId, ballot, this@LiveViewModel, done) }
    }

    fun updatePlayerPosition(playerId: String, position: String, done: (Boolean) -> Unit = {}) {
        // Without an observer PIN, done(false) is called at once, on the caller's thread, and
        // nothing is launched.
        val pin = observerPin ?: run { done(false); return }
        // The team is captured at call time, so opening another team before the coroutine runs
        // does not change the value passed on.
        val team = selectedTeam
        viewModelScope.launch {
            var saved = false
            // saved is read right after the call returns, so the reloads below happen only if the
            // callback ran with true before then.
            updatePlayerPosition(playerId, position, pin, team, this@LiveViewModel) { saved = it; done(it) }
            if (saved) {
                refreshStats()
                // Called with a null voter id; a failed reload keeps the current tournamentSeven
                // value.
                tournamentSeven = runCatching { Api.tournamentSeven(null) }.getOrNull() ?: tournamentSeven
            }
        }
    }

    fun updateTournamentSevenSettings(voterId: String, votingOpen: Boolean, resultsPublished: Boolean, done: (Boolean) -> Unit = {}) {
        val pin = observerPin ?: run { done(false); return }
        viewModelScope.launch { runTournamentSevenUpdate(votingOpen, resultsPublished, pin, voterId, done) }
    }

    fun refreshNews() {
        viewModelScope.launch {
            try {
                news = Api.news()
                newsError = null
            } catch (e: Exception) { newsError = e.message }
        }
    }

    /**
     * Every per-match field is reset before loading so nothing from a previously opened match
     * shows for the new one.
     */
    fun openMatch(m: LiveMatch) {
        selectedNews = null
        selectedTeam = null
        selectedPlayer = null
        showTournamentSeven = false
        selectedMatch = m
        events = emptyList()
        playersA = emptyList()
        playersB = emptyList()
        matchSummary = null
        voteStatus = null
        voteError = null
        favoriteStatus = null
        scorePredictionStatus = null
        disciplineStatus = null
        streamStatus = null
        matchPreview = null
        lineupStatus = null
        viewModelScope.launch {
            try {
                // The fetches run one after another; a failure in events or in either player list
                // stops the rest and sets error, while a summary failure only leaves matchSummary
                // null.
                events = Api.events(m.id)
                // İki takımın oyuncu listeleri
                playersA = Api.players(m.teamA)
                playersB = Api.players(m.teamB)
                // Maç bitmişse özet de çekilir; alınamazsa boş kalır.
                if (m.status == "FINISHED") matchSummary = runCatching { Api.matchSummary(m.id) }.getOrNull()
            } catch (e: Exception) { error = e.message }
        }
    }

    fun openMatchById(id: String) {
        if (id.isBlank()) return
        viewModelScope.launch {
            try {
                // The list is reloaded so the match is opened with current data; an id not in the
                // list does nothing and sets no error.
                matches = Api.matches()
                matches.firstOrNull { it.id == id }?.let { openMatch(it) }
            } catch (e: Exception) { error = e.message }
        }
    }

    fun closeMatch() {
        // playersA and playersB are not cleared here; openMatch resets them before the next match
        // loads.
        selectedMatch = null
        events = emptyList()
        matchSummary = null
        voteStatus = null
        voteError = null
        favoriteStatus = null
        scorePredictionStatus = null
        disciplineStatus = null
        streamStatus = null
        matchPreview = null
        lineupStatus = null
    }

    // Maç detayındaki ek bilgiler; her biri ayrı yüklenir, alınamayan boş kalır.
    fun loadMatchExtras(matchId: String, voterId: String) {
        if (matchId.isBlank()) return
        viewModelScope.launch {
            // Each fetch is wrapped separately, so one failure nulls only its own field and the
            // others still load, in this order.
            favoriteStatus = runCatching { Api.favorite(matchId, voterId) }.getOrNull()
            scorePredictionStatus = runCatching { Api.scorePrediction(matchId, voterId) }.getOrNull()
            disciplineStatus = runCatching { Api.matchDiscipline(matchId) }.getOrNull()
            streamStatus = runCatching { Api.matchStream(matchId) }.getOrNull()
            matchPreview = runCatching { Api.matchPreview(matchId) }.getOrNull()
            lineupStatus = runCatching { Api.matchLineup(matchId) }.getOrNull()
        }
    }

    fun saveLineup(teamName: String, starters: List<String>, done: (Boolean, String?) -> Unit = { _, _ -> }) {
        // Both checks call done synchronously with a message and launch nothing when they fail.
        val pin = observerPin ?: run { done(false, "Gözlemci girişi gerekli"); return }
        val m = selectedMatch ?: run { done(false, "Maç bulunamadı"); return }
        viewModelScope.launch {
            try {
                lineupStatus = Api.saveMatchLineup(m.id, teamName, starters, emptyList(), pin)
                done(true, null)
            } catch (e: Exception) { error = e.message; done(false, e.message) }
        }
    }

    fun saveFavorite(choice: String, voterId: String, done: (Boolean) -> Unit = {}) {
        val m = selectedMatch ?: run { done(false); return }
        viewModelScope.launch { saveFavorite(m, voterId, choice, this@LiveViewModel, done) }
    }

    fun saveScorePrediction(home: Int, away: Int, voterId: String, done: (Boolean) -> Unit = {}) {
        val m = selectedMatch ?: run { done(false); return }
        viewModelScope.launch { saveScorePrediction(m, voterId, home, away, this@LiveViewModel, done) }
    }

    fun changeSuspensionMatches(item: SuspensionItem, delta: Int) {
        val pin = observerPin ?: return
        val m = selectedMatch ?: return
        // The new count is clamped to 0..12 before sending; for example 11 + 3 gives 12 and 0 - 1
        // gives 0. A missing PIN or match returns silently with no callback.
        val next = (item.imposedMatches + delta).coerceIn(0, 12)
        viewModelScope.launch { performChangeSuspensionMatches(item, next, pin, m) }
    }

    fun saveStream(url: String, done: (Boolean) -> Unit = {}) {
        val pin = observerPin ?: run { done(false); return }; val m = selectedMatch ?: run { done(false); return }
        viewModelScope.launch { saveStream(m, url, pin, this@LiveViewModel, done) }
    }

    fun deleteStream(done: (Boolean) -> Unit = {}) {
        val pin = observerPin ?: run { done(false); return }; val m = selectedMatch ?: run { done(false); return }
        viewModelScope.launch { DeleteStreamTask(m, pin, this@LiveViewModel, done)() }
    }

    fun loadVote(matchId: String, voterId: String) {
        // Blank ids return without clearing voteStatus or voteError.
        if (matchId.isBlank() || voterId.isBlank()) return
        viewModelScope.launch {
            try {
                voteStatus = Api.playerVote(matchId, voterId)
                voteError = null
            } catch (e: Exception) { voteError = e.message }
        }
    }

    fun votePlayer(matchId: String, voterId: String, playerId: String, done: (Boolean) -> Unit) {
        // Unlike loadVote, blank input is reported through done(false) right away.
        if (matchId.isBlank() || voterId.isBlank() || playerId.isBlank()) { done(false); return }
        viewModelScope.launch {
            try {
                voteStatus = Api.votePlayer(matchId, voterId, playerId)
                voteError = null
                done(true)
            } catch (e: Exception) {
                voteError = e.message
                done(false)
            }
        }
    }

    fun openNews(n: NewsItem) = openNewsById(n.id)
    /**
     * selectedNews is replaced only after the detail fetch succeeds, so a failure leaves the
     * previous item open with newsError set; showTournamentSeven is not cleared here.
     */
    fun openNewsById(id: String) {
        if (id.isBlank()) return
        selectedMatch = null
        selectedTeam = null
        selectedPlayer = null
        viewModelScope.launch {
            try {
                selectedNews = Api.newsDetail(id)
                newsComments = Api.newsComments(id)
                newsError = null
            } catch (e: Exception) {
                newsError = e.message
            }
        }
    }

    fun closeNews() {
        selectedNews = null
        newsComments = emptyList()
        newsError = null
    }

    fun addNewsComment(authorName: String, body: String, done: (Boolean) -> Unit) {
        // With no news item open there is nothing to attach the comment to, so done(false) is
        // called without a request.
        val id = selectedNews?.id ?: run { done(false); return }
        viewModelScope.launch { performAddNewsComment(id, authorName, body, done) }
    }

    fun deleteNewsComment(c: NewsComment) {
        // Without a PIN or an open news item the call is silently ignored.
        val pin = observerPin ?: return
        val newsId = selectedNews?.id ?: return
        // The comments, the open item and the news list are reloaded after a delete.
        viewModelScope.launch { DeleteNewsCommentTask(newsId, c, pin, this@LiveViewModel)() }
    }

    fun login(pin: String, done: (Boolean) -> Unit) {
        viewModelScope.launch { LoginTask(pin, this@LiveViewModel, done)() }
    }

    /**
     * Only the PIN is cleared; data loaded while logged in stays until it is next refreshed or
     * closed.
     */
    fun logout() { observerPin = null }
    fun isObserver() = observerPin != null

    /**
     * With no match selected or no PIN this is a silent no-op; the action string is passed through
     * unchanged.
     */
    fun action(a: String) {
        val m = selectedMatch ?: return
        val pin = observerPin ?: return
        viewModelScope.launch {
            performAction(m, a, pin)
        }
    }

    fun addGoal(team: String, player: String, minute: Int, done: (Boolean) -> Unit) {
        // An early return does not call done; a failure calls done(false).
        val m = selectedMatch ?: return
        val pin = observerPin ?: return
        // The match list and the stats are reloaded along with the events.
        viewModelScope.launch { performAddGoal(m, team, player, minute, pin, done) }
    }

    fun addCard(team: String, player: String, card: String, minute: Int, done: (Boolean) -> Unit) {
        // As with addGoal, a missing match or PIN returns without calling done.
        val m = selectedMatch ?: return
        val pin = observerPin ?: return
        viewModelScope.launch { performAddCard(m, team, player, card, minute, pin, done) }
    }

    fun addSubstitution(team: String, playerOut: String, playerIn: String, minute: Int, goalkeeperChange: Boolean, done: (Boolean, String) -> Unit) {
        // Both guards report through done synchronously, each with its own message.
        val m = selectedMatch ?: run { done(false, "Maç seçili değil."); return }
        val pin = observerPin ?: run { done(false, "Gözlemci girişi gerekli."); return }
        viewModelScope.launch {
            // A null failure message is passed to done as an empty string.
            performAddSubstitution(m, team, playerOut, playerIn, minute, goalkeeperChange, pin) { ok, message ->
                done(ok, if (ok) "Oyuncu değişikliği kaydedildi." else message.orEmpty())
            }
        }
    }

    fun createNews(title: String, summary: String, detail: String, imageData: String, done: (Boolean, String) -> Unit) {
        val pin = observerPin ?: run { done(false, "Gözlemci girişi gerekli."); return }
        viewModelScope.launch {
            // The trailing parentheses invoke the task object after it is built; success always
            // reports the fixed message.
            CreateNewsTask(title, summary, detail, imageData, pin, this@LiveViewModel) { ok, message ->
                done(ok, if (ok) "Haber eklendi." else message.orEmpty())
            }()
        }
    }

    fun deleteEvent(e: MatchEvent) {
        val m = selectedMatch ?: return
        val pin = observerPin ?: return
        viewModelScope.launch {
            DeleteEventTask(m, e, pin, this@LiveViewModel)()
        }
    }

    /**
     * Gives the displayed match minute for two 30-minute halves: 30 at half time, 60 when finished
     * and 0 for any other non-live status.
     */
    fun minute(): Int {
        val m = selectedMatch ?: return 0
        if (m.status == "HALFTIME") return 30
        if (m.status == "FINISHED") return 60
        if (m.status != "LIVE") return 0
        // A period of 0 or 1 counts from the first-half start; any higher period counts from the
        // second-half start.
        val start = if (m.period <= 1) m.startedAt else m.secondHalfStartedAt
        // Text that is not an ISO-8601 instant falls back to now, which gives elapsed 0 and shows
        // minute 1 or 31.
        val startSec = try { Instant.parse(start).epochSecond } catch (e: Exception) { Instant.now().epochSecond }
        // Whole minutes since the start, floored at 0 in case the start time lies ahead of the
        // device clock.
        val elapsed = ((Instant.now().epochSecond - startSec) / 60).toInt().coerceAtLeast(0)
        // Example: 12 min 40 s into the second half gives elapsed 12 and minute 12 + 30 + 1 = 43;
        // 45 minutes into the first half gives 46, capped at 30.
        return if (m.period <= 1) (elapsed + 1).coerceAtMost(30) else (elapsed + 30 + 1).coerceAtMost(60)
    }
}
