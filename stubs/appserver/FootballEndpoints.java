/*
 * Part of the server stand-in (see AppServer): football predictions, tournaments, weeks and games, the loyalty score and chances, campaigns.
 */
package appserver;

final class FootballEndpoints {

    private FootballEndpoints() {
    }

    static void register(AppServer server) {
    }
}
