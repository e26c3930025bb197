/*
 * A replacement backend for local runs and tests, NOT the real server. It answers the JSON-over-HTTP
 * calls of Api.kt from state held in memory, seeded from stubs/seed.json; every write shows in later
 * reads. Run standalone through main (port = args[0]) or in-process through StubBackend.
 */
package com.welvelin.live.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

private class Fail(val code: Int, msg: String) : Exception(msg)
private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)
private fun obj(vararg p: Pair<String, Any?>) = JSONObject().apply { p.forEach { put(it.first, it.second) } }
private fun arr(xs: Iterable<Any?>) = JSONArray().apply { xs.forEach { put(it) } }
private fun r1(x: Double) = Math.round(x * 10) / 10.0
private fun r2(x: Double) = Math.round(x * 100) / 100.0
private fun div(a: Number, b: Number) = if (b.toDouble() == 0.0) 0.0 else a.toDouble() / b.toDouble()
private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
private val NEED = linkedMapOf("GK" to 1, "DEF" to 2, "MID" to 2, "FWD" to 2)
private val LABELS = mapOf("GK" to "Kaleci", "DEF" to "Savunma", "MID" to "Orta Saha", "FWD" to "Forvet")
private const val YELLOW = "Sarı Kart"
private const val RED = "Direkt Kırmızı"
private const val VOTE_SECONDS = 30 * 60L

private class Player(val id: String, val team: String, val name: String, val sicil: String, var position: String, val captain: Boolean, val gk: Boolean)
private class Event(
    val id: String, val type: String, val team: String, val player: Player?, val minute: Int, val createdAt: Instant,
    val cardType: String = "", val out: String = "", val inn: String = "", val gkChange: Boolean = false
)
private class Match(val id: String, val no: Int, val date: String, val day: String, val time: String, val a: String, val b: String) {
    var status = "SCHEDULED"; var period = 0
    var startedAt: Instant? = null; var secondAt: Instant? = null; var finishedAt: Instant? = null
    val events = mutableListOf<Event>()
    val lineups = HashMap<String, Pair<List<String>, List<String>>>()
    val votes = LinkedHashMap<String, String>()
    val favs = HashMap<String, String>()
    val preds = HashMap<String, Triple<Int, Int, Instant>>()
    var stream: JSONObject? = null
    fun goals(t: String) = events.count { it.type == "GOAL" && it.team == t }
    val sa get() = goals(a)
    val sb get() = goals(b)
    fun has(t: String) = t == a || t == b
}
private class Suspension(val id: String, val match: Match, val eventId: String, val player: Player) {
    var imposed = 1; var override = false; var note = ""
}
private class Ballot(val ids: Map<String, List<String>>, val at: Instant)
private class Result(val m: Match, val t: String, val f: Int, val a: Int) {
    val pts get() = if (f > a) 3 else if (f == a) 1 else 0
    /** The form letter: G win, B draw, M loss. */
    val letter get() = if (f > a) "G" else if (f == a) "B" else "M"
    /** Goal difference after each goal of the match, in the order they were scored. */
    val course get() = m.events.filter { it.type == "GOAL" }.sortedBy { it.minute }.runningFold(0) { d, e -> if (e.team == t) d + 1 else d - 1 }.drop(1)
}

/** All state of one seed load; the caller holds one lock around every call. */
private class State(seed: JSONObject) {
    val now: Instant get() = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    val pin: String = seed.getString("pin")
    val rule: String = seed.optString("playoffRule")
    var versionCode = seed.getJSONObject("version").getInt("code")
    var versionName: String = seed.getJSONObject("version").getString("name")
    val teams = mutableListOf<String>()
    val players = LinkedHashMap<String, Player>()
    val matches = mutableListOf<Match>()
    val suspensions = mutableListOf<Suspension>()
    val news = mutableListOf<Pair<JSONObject, MutableList<JSONObject>>>()
    var votingOpen: Boolean
    var resultsPublished: Boolean
    val ballots = LinkedHashMap<String, Ballot>()
    var seq = 0

    init {
        val ts = seed.getJSONArray("teams")
        for (i in 0 until ts.length()) {
            val t = ts.getJSONObject(i); val name = t.getString("name"); teams += name
            val ps = t.getJSONArray("players")
            for (j in 0 until ps.length()) {
                val p = ps.getJSONArray(j); val flags = p.getString(4)
                players[p.getString(0)] = Player(p.getString(0), name, p.getString(1), p.getString(2), p.getString(3), 'K' in flags, 'G' in flags)
            }
        }
        fun time(o: JSONObject, k: String): Instant? = o.optString(k + "At").takeIf { it.isNotEmpty() }?.let { Instant.parse(it) }
            ?: if (o.has(k + "MinutesAgo")) now.minusSeconds(60L * o.getInt(k + "MinutesAgo")) else null
        val ms = seed.getJSONArray("matches")
        for (i in 0 until ms.length()) {
            val o = ms.getJSONObject(i)
            val m = Match(o.getString("id"), o.getInt("no"), o.getString("date"), o.getString("day"), o.getString("time"), o.getString("a"), o.getString("b"))
            m.status = o.getString("status")
            m.period = o.optInt("period", if (m.status == "FINISHED") 2 else 0)
            m.startedAt = time(o, "started"); m.secondAt = time(o, "secondHalfStarted"); m.finishedAt = time(o, "finished")
            val start = m.startedAt ?: m.finishedAt?.minusSeconds(3900) ?: now
            val evs = o.optJSONArray("events") ?: JSONArray()
            for (j in 0 until evs.length()) {
                val e = evs.getJSONArray(j); val p = players.getValue(e.getString(1)); val min = e.getInt(2)
                val at = start.plusSeconds(60L * min)
                val code = e.getString(0)
                val ev = if (code == "G") Event("e${++seq}", "GOAL", p.team, p, min, at)
                else Event("e${++seq}", "CARD", p.team, p, min, at, cardType = if (code == "R") RED else YELLOW)
                m.events += ev
                if (ev.cardType == RED) suspensions += Suspension("s-${ev.id}", m, ev.id, p)
            }
            o.optJSONObject("votes")?.let { v -> v.keys().forEach { m.votes[it] = v.getString(it) } }
            o.optString("stream").takeIf { it.isNotEmpty() }?.let { m.stream = stream(it) }
            matches += m
        }
        matches.sortBy { it.no }
        val ns = seed.optJSONArray("news") ?: JSONArray()
        for (i in 0 until ns.length()) {
            val n = ns.getJSONObject(i); val cs = n.optJSONArray("comments") ?: JSONArray()
            n.remove("comments")
            news += n to (0 until cs.length()).map { cs.getJSONObject(it) }.toMutableList()
        }
        val s = seed.getJSONObject("seven")
        votingOpen = s.getBoolean("votingOpen"); resultsPublished = s.getBoolean("resultsPublished")
        s.optJSONObject("ballots")?.let { b -> b.keys().forEach { ballots[it] = Ballot(ballot(b.getJSONObject(it)), now) } }
        seq = 100
    }

    // ---- lookups ----
    fun match(id: String) = matches.find { it.id == id } ?: fail(404, "Maç bulunamadı")
    fun player(id: String) = players[id] ?: fail(404, "Oyuncu bulunamadı")
    fun team(name: String) = teams.find { it == name } ?: fail(404, "Takım bulunamadı")
    fun squad(t: String) = players.values.filter { it.team == t }
    fun newsItem(id: String) = news.find { it.first.optString("id") == id } ?: fail(404, "Haber bulunamadı")
    fun text(b: JSONObject, k: String) = b.optString(k).trim()
    fun voter(b: JSONObject, q: Map<String, String>) =
        text(b, "voterId").ifEmpty { q["voterId"].orEmpty().trim() }.ifEmpty { fail(400, "Oy kimliği (voterId) gerekli") }
    fun results(t: String) = matches.filter { it.status == "FINISHED" && it.has(t) }
        .map { if (it.a == t) Result(it, t, it.sa, it.sb) else Result(it, t, it.sb, it.sa) }
    fun current(rs: List<Result>, ok: (Result) -> Boolean) = rs.reversed().takeWhile(ok).size
    fun longest(rs: List<Result>, ok: (Result) -> Boolean) = rs.fold(0 to 0) { (run, best), r -> if (ok(r)) run + 1 to maxOf(best, run + 1) else 0 to best }.second
    /** Goals scored and conceded per team per finished match, league-wide. */
    fun leagueAvg(): Pair<Double, Double> = teams.flatMap { results(it) }.let { all -> div(all.sumOf { it.f }, all.size) to div(all.sumOf { it.a }, all.size) }

    // ---- match views ----
    fun matchJson(m: Match) = obj(
        "id" to m.id, "matchNo" to m.no.toString(), "matchDate" to m.date, "dayName" to m.day, "matchTime" to m.time,
        "teamA" to m.a, "teamB" to m.b, "scoreA" to m.sa, "scoreB" to m.sb, "status" to m.status, "period" to m.period,
        "startedAt" to m.startedAt?.toString(), "secondHalfStartedAt" to m.secondAt?.toString()
    )
    fun fixture(m: Match) = obj("id" to m.id, "matchDate" to m.date, "matchTime" to m.time, "teamA" to m.a, "teamB" to m.b,
        "scoreA" to m.sa, "scoreB" to m.sb, "status" to m.status)
    fun brief(m: Match) = obj("matchId" to m.id, "matchDate" to m.date, "teamA" to m.a, "teamB" to m.b, "scoreA" to m.sa, "scoreB" to m.sb)
    fun head(m: Match) = obj("ok" to true, "enabled" to true, "matchId" to m.id, "status" to m.status, "teamA" to m.a, "teamB" to m.b)
    fun eventJson(e: Event) = obj(
        "id" to e.id, "type" to e.type, "teamName" to e.team, "playerName" to e.player?.name, "cardType" to e.cardType,
        "playerOut" to e.out, "playerIn" to e.inn, "goalkeeperChange" to e.gkChange, "minute" to e.minute, "createdAt" to e.createdAt.toString()
    )

    fun summary(m: Match): JSONObject {
        if (m.status != "FINISHED") fail(409, "Maç bitmeden özet hazırlanmaz")
        val evs = m.events.sortedBy { it.minute }
        fun line(e: Event) = "${e.minute}' ${e.player?.name} (${e.team})" + if (e.type == "CARD") " - ${e.cardType}" else ""
        val g = evs.filter { it.type == "GOAL" }.joinToString("\n") { line(it) }.ifEmpty { "Gol yok" }
        val c = evs.filter { it.type == "CARD" }.joinToString("\n") { line(it) }.ifEmpty { "Kart yok" }
        return obj("summary" to "${m.a} ${m.sa}-${m.sb} ${m.b}", "body" to "Goller:\n$g\n\nKartlar:\n$c")
    }

    // ---- man of the match ----
    fun closesAt(m: Match) = m.finishedAt?.plusSeconds(VOTE_SECONDS)
    fun voteOpen(m: Match) = m.status == "FINISHED" && closesAt(m)!!.isAfter(now)
    fun candidates(m: Match) = listOf(m.a, m.b).flatMap { t ->
        val l = m.lineups[t]
        if (l == null || l.first.isEmpty()) squad(t) else (l.first + l.second).map { players.getValue(it) }
    }
    fun winner(m: Match): Pair<Player, Int>? {
        if (m.status != "FINISHED" || voteOpen(m) || m.votes.isEmpty()) return null
        val counts = m.votes.values.groupingBy { it }.eachCount()
        val best = counts.maxOf { it.value }
        return players.getValue(counts.entries.first { it.value == best }.key) to best
    }
    fun voteJson(m: Match, voter: String): JSONObject {
        val closes = closesAt(m)
        val w = winner(m)
        return obj(
            "matchId" to m.id, "status" to m.status, "voteOpen" to voteOpen(m), "openedAt" to m.finishedAt?.toString().orEmpty(),
            "closesAt" to closes?.toString().orEmpty(),
            "secondsRemaining" to if (closes == null) 0 else maxOf(0L, closes.epochSecond - now.epochSecond),
            "hasVoted" to (voter in m.votes), "votedPlayerId" to m.votes[voter].orEmpty(), "totalVotes" to m.votes.size,
            "candidates" to arr(candidates(m).map { base(it) }),
            "winner" to w?.let { (p, n) -> obj("playerId" to p.id, "playerName" to p.name, "teamName" to p.team, "votes" to n) }
        )
    }
    fun vote(m: Match, b: JSONObject, q: Map<String, String>): JSONObject {
        val v = voter(b, q)
        if (!voteOpen(m)) fail(409, "Maçın adamı oylaması açık değil")
        val pid = text(b, "playerId")
        if (candidates(m).none { it.id == pid }) fail(400, "Oyuncu bu maçın adayları arasında değil")
        if (v in m.votes) fail(409, "Bu maç için zaten oy kullandınız")
        m.votes[v] = pid
        return voteJson(m, v)
    }

    // ---- favourite and score prediction ----
    fun favJson(m: Match, voter: String): JSONObject {
        val total = m.favs.size
        fun res(c: String, team: String): JSONObject {
            val n = m.favs.values.count { it == c }
            return obj("choice" to c, "team" to team, "votes" to n, "percent" to r1(div(n * 100, total)))
        }
        return head(m).put("votingOpen", m.status != "FINISHED").put("hasVoted", voter in m.favs)
            .put("myChoice", m.favs[voter].orEmpty()).put("totalVotes", total)
            .put("results", obj("home" to res("home", m.a), "draw" to res("draw", "Beraberlik"), "away" to res("away", m.b)))
    }
    fun favorite(m: Match, b: JSONObject, q: Map<String, String>): JSONObject {
        val v = voter(b, q)
        val c = text(b, "choice")
        if (c !in listOf("home", "draw", "away")) fail(400, "Seçim home, draw ya da away olmalı")
        if (m.status == "FINISHED") fail(409, "Maç bitti, favori oylaması kapandı")
        m.favs[v] = c
        return favJson(m, v)
    }
    fun predJson(m: Match, voter: String): JSONObject {
        val mine = m.preds[voter]
        val o = head(m).put("predictionOpen", m.status == "SCHEDULED").put("hasPrediction", mine != null)
            .put("myPrediction", mine?.let { obj("homeScore" to it.first, "awayScore" to it.second, "updatedAt" to it.third.toString()) })
            .put("totalPredictions", m.preds.size)
        if (m.status == "FINISHED") o.put("finalScore", obj("homeScore" to m.sa, "awayScore" to m.sb))
            .put("correctPredictions", m.preds.values.count { it.first == m.sa && it.second == m.sb })
        return o
    }
    fun predict(m: Match, b: JSONObject, q: Map<String, String>): JSONObject {
        val v = voter(b, q)
        val h = b.optInt("homeScore", -1); val a = b.optInt("awayScore", -1)
        if (h < 0 || a < 0) fail(400, "Skorlar sıfır ya da daha büyük olmalı")
        if (m.status != "SCHEDULED") fail(409, "Skor tahmini yalnızca maç başlamadan yapılır")
        m.preds[v] = Triple(h, a, now)
        return predJson(m, v)
    }

    // ---- lineups ----
    fun lineupTeam(m: Match, t: String): JSONObject {
        val l = m.lineups[t]
        val st = l?.first.orEmpty(); val subs = l?.second.orEmpty()
        fun rows(ids: List<String>, role: String) = arr(ids.mapIndexed { i, id ->
            obj("playerId" to id, "playerName" to players.getValue(id).name, "teamName" to t, "squadRole" to role, "sortOrder" to i + 1)
        })
        val field = st.map { players.getValue(it).name }.toMutableList()
        if (field.isNotEmpty()) m.events.filter { it.type == "SUBSTITUTION" && it.team == t }.sortedBy { it.minute }.forEach {
            field.remove(it.out); if (it.inn !in field) field += it.inn
        }
        return obj("teamName" to t, "configured" to st.isNotEmpty(), "starters" to rows(st, "STARTER"),
            "substitutes" to rows(subs, "SUBSTITUTE"), "squadCount" to st.size + subs.size, "currentOnField" to arr(field))
    }
    fun lineup(m: Match) = obj("matchId" to m.id, "status" to m.status, "teamA" to lineupTeam(m, m.a), "teamB" to lineupTeam(m, m.b))
    fun setLineup(m: Match, b: JSONObject): JSONObject {
        val t = text(b, "teamName")
        if (!m.has(t)) fail(400, "Takım bu maçta değil")
        fun ids(k: String) = b.optJSONArray(k)?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty()
        val st = ids("starterIds"); val subs = ids("substituteIds")
        if ((st + subs).any { players[it]?.team != t }) fail(400, "Kadrodaki oyuncular bu takımdan olmalı")
        if ((st + subs).toSet().size != st.size + subs.size) fail(400, "Bir oyuncu kadroda bir kez yer alır")
        m.lineups[t] = st to subs
        return lineup(m)
    }

    // ---- observer actions and events ----
    fun action(m: Match, a: String): JSONObject {
        fun need(ok: Boolean) { if (!ok) fail(409, "Bu işlem maçın şu anki durumunda yapılamaz (${m.status})") }
        when (a) {
            "start" -> { need(m.status == "SCHEDULED"); m.status = "LIVE"; m.period = 1; m.startedAt = now }
            "halftime" -> { need(m.status == "LIVE" && m.period == 1); m.status = "HALFTIME" }
            "second-half" -> { need(m.status == "HALFTIME"); m.status = "LIVE"; m.period = 2; m.secondAt = now }
            "finish" -> { need(m.status == "LIVE" && m.period == 2); m.status = "FINISHED"; m.finishedAt = now }
            else -> fail(404, "Bilinmeyen işlem")
        }
        return obj("ok" to true, "match" to matchJson(m))
    }
    fun addEvent(m: Match, type: String, b: JSONObject): JSONObject {
        if (m.status != "LIVE") fail(409, "Olay yalnızca canlı maça eklenir")
        val t = text(b, "teamName")
        if (!m.has(t)) fail(400, "Takım bu maçta değil")
        fun pl(k: String) = text(b, k).let { n -> squad(t).find { it.name == n } ?: fail(400, "Oyuncu bulunamadı: $n") }
        val id = "e${++seq}"; val min = b.optInt("minute")
        val e = when (type) {
            "GOAL" -> Event(id, type, t, pl("playerName"), min, now)
            "CARD" -> {
                val c = text(b, "cardType")
                if (c != YELLOW && c != RED) fail(400, "Kart türü \"$YELLOW\" ya da \"$RED\" olmalı")
                Event(id, type, t, pl("playerName"), min, now, cardType = c)
            }
            else -> {
                val o = pl("playerOut"); val i = pl("playerIn")
                if (o == i) fail(400, "Çıkan ve giren oyuncu aynı olamaz")
                Event(id, type, t, null, min, now, out = o.name, inn = i.name, gkChange = b.optBoolean("goalkeeperChange"))
            }
        }
        m.events += e
        if (e.cardType == RED) suspensions += Suspension("s-$id", m, id, e.player!!)
        return obj("ok" to true, "event" to eventJson(e))
    }
    fun deleteEvent(m: Match, id: String): JSONObject {
        if (!m.events.removeIf { it.id == id }) fail(404, "Olay bulunamadı")
        suspensions.removeIf { it.eventId == id }
        return obj("ok" to true)
    }

    // ---- discipline ----
    fun blocked(s: Suspension): List<Match> {
        val from = matches.indexOf(s.match)
        return matches.drop(from + 1).filter { it.has(s.player.team) }.take(s.imposed)
    }
    fun susJson(s: Suspension): JSONObject {
        val bl = blocked(s); val served = bl.count { it.status == "FINISHED" }
        return obj(
            "id" to s.id, "sourceMatchId" to s.match.id, "sourceEventId" to s.eventId, "playerId" to s.player.id,
            "playerName" to s.player.name, "teamName" to s.player.team, "reason" to RED, "autoMatches" to 1,
            "imposedMatches" to s.imposed, "servedMatches" to served, "remainingMatches" to s.imposed - served,
            "adminOverride" to s.override, "adminNote" to s.note, "active" to (s.imposed > served),
            "blockedMatches" to arr(bl.filter { it.status != "FINISHED" }.map { fixture(it) })
        )
    }
    fun discipline(m: Match) = head(m).apply {
        put("suspended", arr(suspensions.filter { m in blocked(it) }.map { susJson(it) }))
        put("issued", arr(suspensions.filter { it.match == m }.map { susJson(it) }))
    }
    fun setSuspension(id: String, b: JSONObject): JSONObject {
        val s = suspensions.find { it.id == id } ?: fail(404, "Ceza bulunamadı")
        val n = b.optInt("imposedMatches", -1)
        if (n !in 0..12) fail(400, "Ceza 0 ile 12 maç arasında olmalı")
        s.imposed = n; s.override = true; s.note = text(b, "note")
        return obj("ok" to true, "suspension" to susJson(s))
    }

    // ---- streams ----
    fun stream(url: String): JSONObject {
        val id = Regex("""(?:youtube\.com/(?:watch\?(?:.*&)?v=|live/|embed/)|youtu\.be/)([\w-]+)""").find(url)?.groupValues?.get(1)
            ?: fail(400, "Geçerli bir YouTube bağlantısı girin")
        return obj("videoId" to id, "youtubeUrl" to url, "embedUrl" to "https://www.youtube.com/embed/$id",
            "label" to "YouTube canlı yayın", "mode" to "youtube", "updatedAt" to now.toString())
    }
    fun streamJson(m: Match) = head(m).put("hasStream", m.stream != null).put("stream", m.stream)

    // ---- table and stats ----
    fun table(): List<JSONObject> {
        val rows = teams.map { t -> t to results(t) }.sortedWith(
            compareByDescending<Pair<String, List<Result>>> { it.second.sumOf { r -> r.pts } }
                .thenByDescending { it.second.sumOf { r -> r.f - r.a } }
                .thenByDescending { it.second.sumOf { r -> r.f } }
                .thenBy { it.first })
        return rows.mapIndexed { i, (t, rs) ->
            val gf = rs.sumOf { it.f }; val ga = rs.sumOf { it.a }
            obj("position" to i + 1, "team" to t, "played" to rs.size, "won" to rs.count { it.f > it.a },
                "drawn" to rs.count { it.f == it.a }, "lost" to rs.count { it.f < it.a }, "gf" to gf, "ga" to ga, "gd" to gf - ga,
                "points" to rs.sumOf { it.pts }, "live" to matches.any { it.has(t) && (it.status == "LIVE" || it.status == "HALFTIME") },
                "playoff" to (i < 8))
        }
    }
    fun standing(t: String) = table().first { it.getString("team") == t }
    fun standings(): JSONObject {
        val rows = table()
        val o = obj("rows" to arr(rows), "playoffRule" to rule)
        if (rows.size >= 8) {
            fun pair(a: String, b: String, l: String) = obj("teamA" to a, "teamB" to b, "label" to l)
            val p = obj("format" to "İlk 8 - Çeyrek Final / Yarı Final / Final",
                "semi1" to pair("ÇF1 galibi", "ÇF4 galibi", "Yarı Final 1"), "semi2" to pair("ÇF2 galibi", "ÇF3 galibi", "Yarı Final 2"),
                "final" to "YF1 galibi — YF2 galibi")
            for (i in 0..3) p.put("quarter${i + 1}", pair(rows[i].getString("team"), rows[7 - i].getString("team"), "Çeyrek Final ${i + 1}"))
            o.put("playoff", p)
        }
        return o
    }
    fun base(p: Player) = obj(
        "id" to p.id, "teamName" to p.team, "name" to p.name, "sicil" to p.sicil, "isCaptain" to p.captain,
        "isGoalkeeper" to p.gk, "position" to p.position, "positionLabel" to LABELS[p.position]
    )
    fun own(p: Player) = matches.flatMap { m -> m.events.filter { it.player == p }.map { m to it } }
    fun ov(p: Player): JSONObject {
        val evs = own(p); val goals = evs.filter { it.second.type == "GOAL" }
        val played = results(p.team).size
        return base(p).put("goals", goals.size).put("goalMatches", goals.map { it.first }.distinct().size)
            .put("yellows", evs.count { it.second.cardType == YELLOW }).put("reds", evs.count { it.second.cardType == RED })
            .put("motm", matches.count { winner(it)?.first == p }).put("teamPlayed", played)
            .put("goalsPerTeamMatch", r2(div(goals.size, played))).also { lineupFigures(p, it) }
    }
    /** Figures from the finished matches with a saved lineup of the player's team, on a 60-minute match. */
    fun lineupFigures(p: Player, o: JSONObject) {
        var tracked = 0; var starts = 0; var subs = 0; var minutes = 0; var goals = 0
        for (m in matches) {
            val l = m.lineups[p.team]?.takeIf { m.status == "FINISHED" && it.first.isNotEmpty() } ?: continue
            tracked++
            val started = p.id in l.first; var on: Int? = if (started) 0 else null; var cameOn = false
            for (e in m.events.filter { it.type == "SUBSTITUTION" && it.team == p.team }.sortedBy { it.minute }) {
                val min = e.minute.coerceIn(0, 60); val from = on
                if (e.out == p.name && from != null) { minutes += min - from; on = null }
                else if (e.inn == p.name && from == null) { on = min; cameOn = true }
            }
            on?.let { minutes += 60 - it }
            if (!started && !cameOn) continue
            if (started) starts++ else subs++
            goals += m.events.count { it.type == "GOAL" && it.player == p }
        }
        o.put("appearances", starts + subs).put("starts", starts).put("subAppearances", subs).put("minutes", minutes)
            .put("trackedMatches", tracked).put("goalsPerAppearance", r2(div(goals, starts + subs))).put("goalsPer60", r2(div(goals * 60, minutes)))
    }
    fun Iterable<JSONObject>.by(k: String) = sortedByDescending { it.optInt(k) }
    /** Most goals first, then most man-of-the-match awards. */
    val byGoalsThenMotm = compareByDescending<JSONObject> { it.optInt("goals") }.thenByDescending { it.optInt("motm") }
    fun playerStats(p: Player): JSONObject {
        val row = standing(p.team)
        val last5 = results(p.team).takeLast(5).map { it.m }
        val o = ov(p).put("teamPosition", row.getInt("position")).put("teamPoints", row.getInt("points"))
            .put("last5Goals", last5.sumOf { m -> m.events.count { it.player == p && it.type == "GOAL" } })
        val history = own(p).filter { it.second.type != "SUBSTITUTION" }.reversed().map { (m, e) ->
            obj("type" to e.type, "cardType" to e.cardType, "minute" to e.minute, "matchId" to m.id, "matchDate" to m.date,
                "teamA" to m.a, "teamB" to m.b, "scoreA" to m.sa, "scoreB" to m.sb)
        }
        return obj("player" to o, "history" to arr(history))
    }
    fun teamStats(t: String): JSONObject {
        val rs = results(t); val l5 = rs.takeLast(5)
        val ps = squad(t).map { ov(it) }
        val gf = rs.sumOf { it.f }; val ga = rs.sumOf { it.a }
        val (lf, la) = leagueAvg()
        val first = rs.filter { it.course.firstOrNull() == 1 }; val behind = rs.filter { r -> r.course.any { it < 0 } }
        val metrics = obj(
            "played" to rs.size, "goalsFor" to gf, "goalsAgainst" to ga, "goalDifference" to gf - ga,
            "goalsPerMatch" to r2(div(gf, rs.size)), "concededPerMatch" to r2(div(ga, rs.size)),
            "winRate" to r1(div(rs.count { it.f > it.a } * 100, rs.size)), "formPoints" to l5.sumOf { it.pts },
            "formMaxPoints" to 3 * l5.size, "last5For" to l5.sumOf { it.f }, "last5Against" to l5.sumOf { it.a },
            "currentWinStreak" to current(rs) { it.f > it.a }, "currentUnbeatenStreak" to current(rs) { it.f >= it.a },
            "goalDiffPerMatch" to r2(div(gf - ga, rs.size)), "currentScoringStreak" to current(rs) { it.f > 0 },
            "longestWinStreak" to longest(rs) { it.f > it.a }, "longestUnbeatenStreak" to longest(rs) { it.f >= it.a },
            "leagueAvgGoalsFor" to r2(lf), "leagueAvgGoalsAgainst" to r2(la),
            "attackVsLeague" to r2(div(div(gf, rs.size), lf)), "defenseVsLeague" to r2(div(div(ga, rs.size), la)),
            "firstGoalMatches" to first.size, "firstGoalWins" to first.count { it.f > it.a },
            "firstGoalWinRate" to r1(div(first.count { it.f > it.a } * 100, first.size)),
            "fellBehindMatches" to behind.size, "comebackPointMatches" to behind.count { it.f >= it.a },
            "comebackWins" to behind.count { it.f > it.a }, "comebackRate" to r1(div(behind.count { it.f >= it.a } * 100, behind.size)),
            "biggestWin" to rs.filter { it.f > it.a }.maxByOrNull { it.f - it.a }?.let { brief(it.m) },
            "highestScoringMatch" to rs.maxByOrNull { it.f + it.a }?.let { brief(it.m) }
        )
        fun lead(k: (JSONObject) -> Int) = ps.filter { k(it) > 0 }.maxByOrNull(k)
        return obj(
            "team" to t, "standing" to standing(t),
            "form" to arr(l5.map { it.letter }),
            "pastMatches" to arr(rs.reversed().map { fixture(it.m) }),
            "upcomingMatches" to arr(matches.filter { it.has(t) && it.status != "FINISHED" }.map { fixture(it) }),
            "players" to arr(ps), "metrics" to metrics,
            "leaders" to obj("scorer" to lead { it.optInt("goals") }, "motm" to lead { it.optInt("motm") },
                "cards" to lead { it.optInt("yellows") + 3 * it.optInt("reds") })
        )
    }
    fun preview(m: Match): JSONObject {
        val (lf, la) = leagueAvg()
        fun side(t: String): JSONObject {
            val rs = results(t); val l5 = rs.takeLast(5)
            val runs = listOf("Galibiyet serisi" to current(rs) { it.f > it.a }, "Yenilmezlik serisi" to current(rs) { it.f >= it.a },
                "Gol serisi" to current(rs) { it.f > 0 }).filter { it.second >= 2 }
            return obj(
                "team" to t, "standing" to standing(t),
                "form" to arr(l5.map { it.letter }),
                "avgScored" to r2(div(rs.sumOf { it.f }, rs.size)), "avgConceded" to r2(div(rs.sumOf { it.a }, rs.size)),
                "winRate" to r1(div(rs.count { it.f > it.a } * 100, rs.size)), "cleanSheets" to rs.count { it.a == 0 },
                "formPoints" to l5.sumOf { it.pts }, "last5For" to l5.sumOf { it.f }, "last5Against" to l5.sumOf { it.a },
                "goalDiffPerMatch" to r2(div(rs.sumOf { it.f - it.a }, rs.size)), "leagueAvgFor" to r2(lf), "leagueAvgAgainst" to r2(la),
                "streaks" to arr(runs.map { (label, n) -> "$label: $n maç" }),
                "topPlayers" to arr(squad(t).map { ov(it).put("team", t) }
                    .sortedWith(byGoalsThenMotm).take(3))
            )
        }
        val h2h = matches.lastOrNull { it != m && it.status == "FINISHED" && it.has(m.a) && it.has(m.b) }
        return head(m).put("teamA", side(m.a)).put("teamB", side(m.b)).put("lastH2H", h2h?.let { fixture(it) })
    }
    fun scorers() = arr(players.values.map { ov(it) }.filter { it.getInt("goals") > 0 }.by("goals").map {
        obj("playerId" to it["id"], "teamName" to it["teamName"], "playerName" to it["name"], "goals" to it["goals"])
    })
    fun cards() = arr(players.values.map { ov(it) }.filter { it.getInt("yellows") + it.getInt("reds") > 0 }
        .sortedWith(compareByDescending<JSONObject> { it.getInt("reds") }.thenByDescending { it.getInt("yellows") }).map {
            obj("playerId" to it["id"], "teamName" to it["teamName"], "playerName" to it["name"], "yellows" to it["yellows"], "reds" to it["reds"])
        })

    // ---- tournament seven ----
    fun ballot(o: JSONObject) = NEED.keys.associateWith { r -> o.optJSONArray(r)?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty() }
    fun seven(voter: String?): JSONObject {
        val counts = NEED.keys.associateWith { r -> ballots.values.sumOf { it.ids[r].orEmpty().size } }
        val o = obj("ok" to true, "votingOpen" to votingOpen, "resultsPublished" to resultsPublished,
            "totalBallots" to ballots.size, "totalSelections" to counts.values.sum(),
            "lastVoteAt" to ballots.values.maxOfOrNull { it.at }?.toString().orEmpty(),
            "positionCounts" to obj(*counts.map { it.key to it.value }.toTypedArray()),
            "candidates" to arr(players.values.map { ov(it) }))
        ballots[voter]?.let { b -> o.put("myBallot", obj(*b.ids.map { it.key to arr(it.value) }.toTypedArray())) }
        if (resultsPublished) {
            val rk = NEED.keys.associateWith { r ->
                val votes = ballots.values.flatMap { it.ids[r].orEmpty() }.groupingBy { it }.eachCount()
                votes.entries.sortedByDescending { it.value }.mapNotNull { (id, n) ->
                    players[id]?.let { ov(it).put("votes", n).put("votePercent", r1(div(n * 100, counts.getValue(r)))) }
                }
            }
            o.put("roleRankings", obj(*rk.map { it.key to arr(it.value) }.toTypedArray()))
            o.put("fanSeven", arr(NEED.flatMap { (r, n) -> rk.getValue(r).take(n) }))
            o.put("statSeven", arr(NEED.flatMap { (r, n) ->
                players.values.filter { it.position == r }.map { p ->
                    ov(p).let { it.put("statScore", 3.0 * it.getInt("goals") + 2 * it.getInt("motm") - it.getInt("yellows") - 3 * it.getInt("reds")) }
                }.sortedByDescending { it.getDouble("statScore") }.take(n)
            }))
        }
        return o
    }
    fun voteSeven(b: JSONObject): JSONObject {
        val v = voter(b, emptyMap())
        val ids = ballot(b.optJSONObject("ballot") ?: fail(400, "Oy pusulası eksik"))
        if (!votingOpen) fail(409, "Turnuvanın 7'si oylaması kapalı")
        val all = ids.values.flatten()
        if (NEED.any { (r, n) -> ids.getValue(r).size != n } || all.toSet().size != all.size)
            fail(400, "1 kaleci, 2 savunma, 2 orta saha ve 2 forvet, her biri farklı oyuncu seçilmeli")
        ids.forEach { (r, xs) -> xs.forEach { if (players[it]?.position != r) fail(400, "Oyuncu bu mevkide değil: $it") } }
        ballots[v] = Ballot(ids, now)
        return obj("ok" to true)
    }
    fun sevenSettings(b: JSONObject): JSONObject {
        votingOpen = b.optBoolean("votingOpen", votingOpen); resultsPublished = b.optBoolean("resultsPublished", resultsPublished)
        return seven(null)
    }

    // ---- news ----
    fun newsJson(n: Pair<JSONObject, List<JSONObject>>, full: Boolean): JSONObject {
        val (o, cs) = n; val img = o.optString("imageData")
        return obj("id" to o["id"], "title" to o.optString("title"), "summary" to o.optString("summary"), "body" to o.optString("body"),
            "imageData" to if (full) img else null, "hasImage" to img.isNotBlank(), "createdAt" to o.optString("createdAt"),
            "commentCount" to cs.size)
    }
    fun addNews(b: JSONObject): JSONObject {
        if (text(b, "title").isEmpty() || text(b, "body").isEmpty()) fail(400, "Başlık ve haber metni boş olamaz")
        val id = "n${++seq}"
        news.add(0, obj("id" to id, "title" to text(b, "title"), "summary" to text(b, "summary"), "body" to text(b, "body"),
            "imageData" to b.optString("imageData"), "createdAt" to now.toString()) to mutableListOf())
        return obj("ok" to true, "newsId" to id)
    }
    fun addComment(n: Pair<JSONObject, MutableList<JSONObject>>, b: JSONObject): JSONObject {
        if (text(b, "authorName").isEmpty() || text(b, "body").isEmpty()) fail(400, "İsim ve yorum boş olamaz")
        val c = obj("id" to "c${++seq}", "authorName" to text(b, "authorName"), "body" to text(b, "body"), "createdAt" to now.toString())
        n.second += c
        return obj("ok" to true, "comment" to c)
    }

    // ---- routing ----
    fun route(method: String, p: List<String>, q: Map<String, String>, b: JSONObject, pinHeader: String?, host: String): Any {
        if (p.firstOrNull() == "admin" && p.getOrNull(1) != "login" && pinHeader != pin) fail(401, "Gözlemci PIN'i geçersiz")
        fun on(m: String, pattern: String): List<String>? {
            val ps = pattern.split("/")
            if (m != method || ps.size != p.size) return null
            if (ps.indices.any { ps[it] != "*" && ps[it] != p[it] }) return null
            return ps.indices.filter { ps[it] == "*" }.map { p[it] }
        }
        val voterQ = q["voterId"].orEmpty()
        on("POST", "admin/login")?.let {
            if (b.optString("pin") != pin) fail(401, "PIN hatalı")
            return obj("ok" to true)
        }
        on("GET", "matches")?.let { return arr(matches.map { matchJson(it) }) }
        on("GET", "matches/*/events")?.let { (id) -> return arr(match(id).events.sortedBy { it.minute }.map { eventJson(it) }) }
        on("GET", "matches/*/summary")?.let { (id) -> return summary(match(id)) }
        on("GET", "matches/*/preview")?.let { (id) -> return preview(match(id)) }
        on("GET", "matches/*/lineup")?.let { (id) -> return lineup(match(id)) }
        on("GET", "matches/*/discipline")?.let { (id) -> return discipline(match(id)) }
        on("GET", "matches/*/stream")?.let { (id) -> return streamJson(match(id)) }
        on("GET", "matches/*/player-vote")?.let { (id) -> return voteJson(match(id), voterQ) }
        on("POST", "matches/*/player-vote")?.let { (id) -> return vote(match(id), b, q) }
        on("GET", "matches/*/favorite")?.let { (id) -> return favJson(match(id), voterQ) }
        on("POST", "matches/*/favorite")?.let { (id) -> return favorite(match(id), b, q) }
        on("GET", "matches/*/score-prediction")?.let { (id) -> return predJson(match(id), voterQ) }
        on("POST", "matches/*/score-prediction")?.let { (id) -> return predict(match(id), b, q) }
        on("GET", "standings")?.let { return standings() }
        on("GET", "teams/*/stats")?.let { (t) -> return teamStats(team(t)) }
        on("GET", "teams/*/players")?.let { (t) -> return arr(squad(team(t)).map { base(it) }) }
        on("GET", "players/*/stats")?.let { (id) -> return playerStats(player(id)) }
        on("GET", "stats/players")?.let {
            return arr(players.values.map { ov(it) }.sortedWith(byGoalsThenMotm))
        }
        on("GET", "stats/scorers")?.let { return scorers() }
        on("GET", "stats/cards")?.let { return cards() }
        on("GET", "news")?.let { return arr(news.map { newsJson(it, false) }) }
        on("GET", "news/*")?.let { (id) -> return newsJson(newsItem(id), true) }
        on("GET", "news/*/comments")?.let { (id) -> return arr(newsItem(id).second) }
        on("POST", "news/*/comments")?.let { (id) -> return addComment(newsItem(id), b) }
        on("GET", "tournament-seven")?.let { return seven(voterQ) }
        on("POST", "tournament-seven/vote")?.let { return voteSeven(b) }
        on("GET", "app/version")?.let {
            return obj("versionCode" to versionCode, "versionName" to versionName, "apkUrl" to "http://$host/app/download/live-$versionCode.apk")
        }
        // The download answers with a short fixed byte string and no built package behind it, so
        // Android's installer cannot install what a client fetches from this stub; only the
        // version check and the download request itself can be exercised here.
        on("GET", "app/download/*")?.let { return "PK\u0003\u0004 stand-in APK $versionName ($versionCode)".toByteArray() }
        on("POST", "admin/matches/*/goal")?.let { (id) -> return addEvent(match(id), "GOAL", b) }
        on("POST", "admin/matches/*/card")?.let { (id) -> return addEvent(match(id), "CARD", b) }
        on("POST", "admin/matches/*/substitution")?.let { (id) -> return addEvent(match(id), "SUBSTITUTION", b) }
        on("POST", "admin/matches/*/stream")?.let { (id) ->
            val m = match(id)
            m.stream = if (b.optBoolean("isActive", true)) stream(text(b, "youtubeUrl")) else null
            return streamJson(m)
        }
        on("DELETE", "admin/matches/*/stream")?.let { (id) -> val m = match(id); m.stream = null; return streamJson(m) }
        on("POST", "admin/matches/*/*")?.let { (id, a) -> return action(match(id), a) }
        on("DELETE", "admin/matches/*/events/*")?.let { (id, e) -> return deleteEvent(match(id), e) }
        on("PUT", "admin/matches/*/lineup")?.let { (id) -> return setLineup(match(id), b) }
        on("POST", "admin/news")?.let { return addNews(b) }
        on("DELETE", "admin/news/*/comments/*")?.let { (id, c) ->
            if (!newsItem(id).second.removeIf { it.optString("id") == c }) fail(404, "Yorum bulunamadı")
            return obj("ok" to true)
        }
        on("POST", "admin/suspensions/*")?.let { (id) -> return setSuspension(id, b) }
        on("POST", "admin/players/*/position")?.let { (id) ->
            val pl = player(id); val pos = text(b, "position")
            if (pos !in NEED) fail(400, "Mevki GK, DEF, MID ya da FWD olmalı")
            pl.position = pos
            return obj("ok" to true, "player" to base(pl))
        }
        on("POST", "admin/tournament-seven/settings")?.let { return sevenSettings(b) }
        fail(404, "Bulunamadı")
    }
}

class StubBackend(private val seedFile: File = File("stubs/seed.json")) {
    private val lock = Any()
    private var state = load()
    private var server: HttpServer? = null

    val observerPin: String get() = synchronized(lock) { state.pin }

    private fun load() = State(JSONObject(seedFile.readText()))

    /** Binds 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { serve(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.start()
        server = s
        return s.address.port
    }

    fun reset() { val fresh = load(); synchronized(lock) { state = fresh } }

    fun publishVersion(versionCode: Int, versionName: String) = synchronized(lock) {
        state.versionCode = versionCode; state.versionName = versionName
    }

    fun stop() { server?.stop(0); server = null }

    private fun serve(ex: HttpExchange) {
        var code = 200
        val out: Any = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else try { JSONObject(text) } catch (e: Exception) { fail(400, "Geçersiz JSON") }
            val path = ex.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { dec(it) }
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
                .associate { dec(it.substringBefore("=")) to dec(it.substringAfter("=", "")) }
            val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
            synchronized(lock) { state.route(ex.requestMethod, path, query, body, ex.requestHeaders.getFirst("X-Observer-Pin"), host) }
        } catch (e: Fail) {
            code = e.code; obj("error" to e.message)
        } catch (e: Exception) {
            code = 500; obj("error" to "Sunucu hatası: $e")
        }
        val bytes = if (out is ByteArray) out else out.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", if (out is ByteArray) "application/vnd.android.package-archive" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val port = StubBackend().start(args.firstOrNull()?.toInt() ?: 8089)
    println("stub backend on http://127.0.0.1:$port")
    Thread.currentThread().join()
}
