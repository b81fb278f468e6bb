/*
 * Stand-in for the offer-wall ad service behind PointsManager: the wall where a player earns
 * points, and the points balance kept by that service. It is not rebuilt here. Opening the wall
 * starts an Intent that the caller can see; the balance is 0 (unpaid) and only a test's own call
 * to award() raises it.
 */
package offerwall;

import android.app.Activity;
import android.content.Intent;

public final class OfferWall {
    public static final String ACTION_SHOW = "offerwall.SHOW";

    private static int balance = 0;

    private OfferWall() {
    }

    public static void show(Activity activity) {
        activity.startActivity(new Intent(ACTION_SHOW));
    }

    public static synchronized int queryPoints() {
        return balance;
    }

    public static synchronized void spendPoints(int points) {
        balance -= points;
    }

    /** Only for tests: what the service credits when a player completes an offer. */
    public static synchronized void award(int points) {
        balance += points;
    }
}
