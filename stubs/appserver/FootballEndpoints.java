/*
 * Part of the server stand-in (see AppServer): football predictions, tournaments, weeks and games, the loyalty score and chances, campaigns.
 *
 * The season (tournaments, weeks, games with their scores, drawing types, campaigns) comes from
 * football.json. Its calendar starts on the file's "today", at the clock's time of day, when the
 * server starts, and runs with the clock; a test may move it on (Store.footballTimePasses). Dates go to the app in the device's
 * local time, placed so that the reply's Date header (the real time) falls where the season's
 * "now" is. A game's voting window runs from its week's start to kick-off; its score is known two
 * hours after kick-off. Votes and bought games are kept per user.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import appserver.AppServer.Reply;
import appserver.AppServer.Request;
import appserver.Store.Purchase;
import appserver.Store.User;

final class FootballEndpoints {

    /** Games a user may buy in one week. */
    static final int MAX_BOUGHT_A_WEEK = 3;
    /** A bought game (vote 4) counts as right. */
    static final int BOUGHT = 4;
    private static final Duration MATCH_LENGTH = Duration.ofHours(2);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Map<Store, FootballEndpoints> BY_STORE = new WeakHashMap<>();

    private final Store store;
    private final Season season;
    /** How far the season's calendar is from the clock's local time: whole days. */
    private final Duration shift;
    /** How far a test moved the calendar on. */
    private Duration moved = Duration.ZERO;
    private final Map<Long, Game> games = new LinkedHashMap<>();
    /** Votes per user (canonical number), by game. */
    private final Map<String, Map<Long, Vote>> votes = new HashMap<>();

    private FootballEndpoints(Store store) {
        this.store = store;
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("football.json"), StandardCharsets.UTF_8)) {
            season = new Gson().fromJson(reader, Season.class);
        } catch (IOException e) {
            throw new IllegalStateException("football.json", e);
        }
        LocalDateTime started = LocalDateTime.now();
        shift = Duration.between(started, LocalDate.parse(season.today).atTime(started.toLocalTime()));
        for (Week week : season.weeks) {
            for (Game game : week.games) {
                game.week = week;
                games.put(game.Pk_Results, game);
            }
        }
    }

    static void register(AppServer server) {
        Store store = server.store();
        FootballEndpoints football = new FootballEndpoints(store);
        synchronized (BY_STORE) {
            BY_STORE.put(store, football);
        }
        server.add("getTournaments", r -> football.tournaments());
        server.add("getWeeks", r -> football.weeks());
        server.add("getCurrentWeekGames", r -> football.weekGames(r));
        server.add("getUserVote", r -> football.userVotes(r));
        server.add("setUserPrediction", r -> football.predict(r, false));
        server.add("updateUserPrediction", r -> football.predict(r, true));
        server.add("buyGameAmount", r -> football.buyGame(r));
        server.add("getUserWeekScore", r -> football.weekScore(r));
        server.add("getDetailedScore", r -> football.detailedScore(r));
        server.add("availableDrawingTypes", r -> football.drawingTypes());
        server.add("getChancesById", r -> football.chances(r));
        server.add("getActiveCampaigns", r -> football.campaigns(r));
    }

    static FootballEndpoints of(Store store) {
        synchronized (BY_STORE) {
            return BY_STORE.get(store);
        }
    }

    /** The calendar moves on by this much (back, when negative). */
    void timePasses(Duration time) {
        moved = moved.plus(time);
    }

    /** The season's time now. */
    private LocalDateTime now() {
        return LocalDateTime.now().plus(shift).plus(moved);
    }

    /** A season time as the device's local time, on the clock the Date header gives. */
    private String served(LocalDateTime time) {
        return time.minus(shift).minus(moved).truncatedTo(ChronoUnit.SECONDS).format(DATE);
    }

    private Reply tournaments() {
        JsonArray list = new JsonArray();
        for (Tournament tournament : season.tournaments) {
            JsonObject row = new JsonObject();
            row.addProperty("Pk_TeamType", tournament.Pk_TeamType);
            row.addProperty("Title", tournament.Title);
            row.addProperty("TypeLogo", tournament.TypeLogo);
            list.add(row);
        }
        return Reply.text(list.toString());
    }

    private Reply weeks() {
        JsonArray list = new JsonArray();
        for (Week week : season.weeks) {
            JsonObject row = new JsonObject();
            row.addProperty("WeekNumber", week.WeekNumber);
            list.add(row);
        }
        return Reply.text(list.toString());
    }

    private Reply weekGames(Request r) {
        long week = PurchaseEndpoints.number(r.field("week"));
        long tournament = PurchaseEndpoints.number(r.field("tournamentId"));
        JsonArray list = new JsonArray();
        for (Game game : games.values()) {
            if (game.week.WeekNumber != week || game.tournament != tournament) {
                continue;
            }
            boolean played = played(game);
            JsonObject row = new JsonObject();
            row.addProperty("Pk_Results", game.Pk_Results);
            row.addProperty("t1Logo", game.t1Logo);
            row.addProperty("t2Logo", game.t2Logo);
            row.addProperty("t1Name", game.t1Name);
            row.addProperty("t2Name", game.t2Name);
            row.add("Team1Result", played ? new JsonPrimitive(game.Team1Result) : JsonNull.INSTANCE);
            row.add("Team2Result", played ? new JsonPrimitive(game.Team2Result) : JsonNull.INSTANCE);
            row.addProperty("MatchDate", served(game.kickOff()));
            row.addProperty("StartDate", served(game.week.start()));
            row.addProperty("EndDate", served(game.kickOff()));
            list.add(row);
        }
        return Reply.text(list.toString());
    }

    private Reply userVotes(Request r) {
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        Map<Long, Vote> mine = votes.get(user.number);
        if (mine == null || mine.isEmpty()) {
            return Reply.status(404);
        }
        JsonArray list = new JsonArray();
        for (Vote vote : mine.values()) {
            Game game = games.get(vote.game);
            JsonObject row = new JsonObject();
            row.addProperty("Fk_Results", vote.game);
            row.addProperty("Result", vote.result);
            row.addProperty("VoteDate", served(vote.time));
            row.add("OrderId", vote.transId == 0 ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(vote.transId)));
            row.add("MatchRes1", played(game) ? new JsonPrimitive(game.Team1Result + "-" + game.Team2Result) : JsonNull.INSTANCE);
            list.add(row);
        }
        return Reply.text(list.toString());
    }

    /**
     * 201 saved (the vote in the body); 204 refused: no such game, a week other than the game's,
     * voting closed, a new vote where one exists or a change where none does (or of a bought
     * game), a purchase that is not this user's paid, unused charge for the game's price; 205 the
     * week's bought games are used up.
     */
    private Reply predict(Request r, boolean change) {
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        Game game = games.get(PurchaseEndpoints.number(r.field("resultId")));
        int result = (int) PurchaseEndpoints.number(r.field("vote"));
        long transId = PurchaseEndpoints.number(r.field("transId"));
        if (game == null || game.week.WeekNumber != PurchaseEndpoints.number(r.field("matchLevel"))
                || result < 1 || result > BOUGHT || !open(game)) {
            return Reply.status(204);
        }
        Map<Long, Vote> mine = votes.computeIfAbsent(user.number, n -> new TreeMap<>());
        Vote old = mine.get(game.Pk_Results);
        if (change ? old == null || old.result == BOUGHT : old != null) {
            return Reply.status(204);
        }
        if (result == BOUGHT) {
            if (bought(user.number, game.week.WeekNumber) >= MAX_BOUGHT_A_WEEK) {
                return Reply.status(205);
            }
            if (!paidForGame(user, transId)) {
                return Reply.status(204);
            }
        } else {
            transId = 0;
        }
        Vote vote = new Vote();
        vote.game = game.Pk_Results;
        vote.result = result;
        vote.transId = transId;
        vote.time = now();
        mine.put(game.Pk_Results, vote);
        JsonObject saved = new JsonObject();
        saved.addProperty("Fk_Results", vote.game);
        saved.addProperty("Result", vote.result);
        return Reply.text(201, saved.toString());
    }

    /** A paid charge of this user's, of at least the game's price, not yet spent on a game. */
    private boolean paidForGame(User user, long transId) {
        for (Map<Long, Vote> mine : votes.values()) {
            for (Vote vote : mine.values()) {
                if (vote.transId == transId) {
                    return false;
                }
            }
        }
        for (Purchase purchase : store.purchases) {
            if (purchase.transactionId == transId) {
                return purchase.paid && purchase.number.equals(user.number) && purchase.amount >= season.gamePrice * 10L;
            }
        }
        return false;
    }

    private int bought(String number, int week) {
        int count = 0;
        for (Vote vote : votes.getOrDefault(number, Map.of()).values()) {
            if (vote.result == BOUGHT && games.get(vote.game).week.WeekNumber == week) {
                count++;
            }
        }
        return count;
    }

    /** The price of a game (toman) and whether the user may buy another this week; 404 for no such user. */
    private Reply buyGame(Request r) {
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(404);
        }
        int week = (int) PurchaseEndpoints.number(r.field("weekNumber"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("amount", season.gamePrice);
        answer.put("allowed", bought(user.number, week) < MAX_BOUGHT_A_WEEK ? 1 : 0);
        return Reply.text(answer);
    }

    /** [{"Score": the week's points}], [{"Score": -1}] while a game of the week is unplayed, [] for no such week. */
    private Reply weekScore(Request r) {
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        long week = PurchaseEndpoints.number(r.field("weekNumber"));
        JsonArray list = new JsonArray();
        int score = 0;
        boolean any = false;
        for (Game game : games.values()) {
            if (game.week.WeekNumber == week) {
                any = true;
                score = score < 0 || !played(game) ? -1 : score + points(user.number, game);
            }
        }
        if (any) {
            JsonObject row = new JsonObject();
            row.addProperty("Score", score);
            list.add(row);
        }
        return Reply.text(list.toString());
    }

    /** 5 for a right or bought pick, 2 for a wrong one, 0 for none (the app's own rule). */
    private int points(String number, Game game) {
        Vote vote = votes.getOrDefault(number, Map.of()).get(game.Pk_Results);
        if (vote == null) {
            return 0;
        }
        return vote.result == BOUGHT || vote.result == game.outcome() ? 5 : 2;
    }

    /**
     * Loyalty: the score of the user's paid purchases (as the home screen's score counts) plus the
     * points of every played game the user picked.
     */
    private long loyalty(String number) {
        return store.purchaseScore(number, true) + predictionPoints(number);
    }

    /** The points of every played game the user picked. */
    long predictionPoints(String number) {
        long points = 0;
        for (Game game : games.values()) {
            if (played(game)) {
                points += points(number, game);
            }
        }
        return points;
    }

    private DrawingType drawingType(long id) {
        for (DrawingType type : season.drawingTypes) {
            if (type.DrawingTypeId == id) {
                return type;
            }
        }
        return null;
    }

    /** {"loyalty", "carChance": the chances in the drawing asked for, one per pointsPerChance of loyalty}. */
    private Reply detailedScore(Request r) {
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        DrawingType type = drawingType(PurchaseEndpoints.number(r.field("drawingTypeId")));
        long loyalty = loyalty(user.number);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("loyalty", loyalty);
        answer.put("carChance", type == null ? 0 : loyalty / type.pointsPerChance);
        return Reply.object(answer);
    }

    private Reply drawingTypes() {
        JsonArray list = new JsonArray();
        for (DrawingType type : season.drawingTypes) {
            JsonObject row = new JsonObject();
            row.addProperty("DrawingTypeId", type.DrawingTypeId);
            row.addProperty("Title", type.Title);
            list.add(row);
        }
        return Reply.text(list.toString());
    }

    /**
     * The user's codes in a drawing: users in the order of their numbers hold consecutive blocks
     * from 1, one code per chance; {"fromNo": 0, "toNo": 0} for none. 404 for no such drawing.
     */
    private Reply chances(Request r) {
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        DrawingType type = drawingType(PurchaseEndpoints.number(r.field("drawingTypeId")));
        if (type == null) {
            return Reply.status(404);
        }
        long before = 0;
        for (String number : new TreeMap<>(store.users).keySet()) {
            if (number.compareTo(user.number) < 0) {
                before += loyalty(number) / type.pointsPerChance;
            }
        }
        long mine = loyalty(user.number) / type.pointsPerChance;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("fromNo", mine == 0 ? 0 : before + 1);
        answer.put("toNo", mine == 0 ? 0 : before + mine);
        return Reply.object(answer);
    }

    /** Campaigns running now: from their start to their end. */
    private Reply campaigns(Request r) {
        if (!r.hasAppToken()) {
            return Reply.status(401);
        }
        LocalDateTime now = now();
        JsonArray list = new JsonArray();
        for (Campaign campaign : season.campaigns) {
            if (!now.isBefore(LocalDateTime.parse(campaign.start)) && now.isBefore(LocalDateTime.parse(campaign.end))) {
                JsonObject row = new JsonObject();
                row.addProperty("c_title", campaign.c_title);
                row.addProperty("c_description", campaign.c_description);
                list.add(row);
            }
        }
        return Reply.text(list.toString());
    }

    /** Voting is open after the week starts and before kick-off. */
    private boolean open(Game game) {
        LocalDateTime now = now();
        return now.isAfter(game.week.start()) && now.isBefore(game.kickOff());
    }

    private boolean played(Game game) {
        return game.Team1Result != null && !now().isBefore(game.kickOff().plus(MATCH_LENGTH));
    }

    /** football.json */
    private static final class Season {
        String today;
        int gamePrice;
        List<Tournament> tournaments = new ArrayList<>();
        List<Week> weeks = new ArrayList<>();
        List<DrawingType> drawingTypes = new ArrayList<>();
        List<Campaign> campaigns = new ArrayList<>();
    }

    private static final class Tournament {
        int Pk_TeamType;
        String Title;
        String TypeLogo;
    }

    private static final class Week {
        int WeekNumber;
        String StartDate;
        List<Game> games = new ArrayList<>();

        LocalDateTime start() {
            return LocalDateTime.parse(StartDate);
        }
    }

    private static final class Game {
        long Pk_Results;
        int tournament;
        String t1Name;
        String t1Logo;
        String t2Name;
        String t2Logo;
        String MatchDate;
        Integer Team1Result;
        Integer Team2Result;
        transient Week week;

        LocalDateTime kickOff() {
            return LocalDateTime.parse(MatchDate);
        }

        /** 1 the home side won, 2 a draw, 3 the away side won. */
        int outcome() {
            return Team1Result > Team2Result ? 1 : Team1Result.equals(Team2Result) ? 2 : 3;
        }
    }

    private static final class DrawingType {
        int DrawingTypeId;
        String Title;
        int pointsPerChance;
    }

    private static final class Campaign {
        String c_title;
        String c_description;
        String start;
        String end;
    }

    private static final class Vote {
        long game;
        int result;
        long transId;
        LocalDateTime time;
    }
}
