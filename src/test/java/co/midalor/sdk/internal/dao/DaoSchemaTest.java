/*
 * Opens the SDK's database through DbOpenHelper on Robolectric's SQLite and checks that
 * RaveMeCache's raw queries and the schema upgrades agree with the tables the DAOs create.
 * newCache wires a fresh DAO session into a new RaveSessionMediator and a RaveMeCache on top of
 * it, so saving through one cache and loading through another go through the same file. The
 * upgrade tests build an older schema by hand in that file, set its version and close it.
 * Reopening through DbOpenHelper must then reach DaoMaster.SCHEMA_VERSION.
 */
package co.midalor.sdk.internal.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.db.DbOpenHelper;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.proxy.ApplicationProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The generated schema on Robolectric's real SQLite: the raw SQL of RaveMeCache and the
 * migrations of DbOpenHelper must find the tables and columns the DAOs create.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoSchemaTest {

    /**
     * Every test and every newCache call opens this same file name, so a second cache in one test
     * reads what the first wrote.
     */
    private static final String DB_NAME = "dao-schema-test.db";

    private final Context context = RuntimeEnvironment.getApplication();

    private RaveMeCache newCache() {
        SQLiteDatabase db = new DbOpenHelper(context, DB_NAME, null).getWritableDatabase();
        RaveSessionMediator mediator = new RaveSessionMediator();
        // The cache reaches the DAOs only through the mediator, so the session must be set before
        // the cache is built.
        mediator.setDaoSession(new DaoMaster(db).newSession());
        return new RaveMeCache(mediator);
    }

    private static Contact friend(String uuid, String source) {
        // Each friend has a user with only a uuid, plus a single source.
        Contact contact = new Contact();
        contact.user = new User();
        contact.user.setUuid(uuid);
        contact.source = new ArrayList<String>(Collections.singletonList(source));
        return contact;
    }

    private static List<String> uuids(List<Contact> contacts) {
        List<String> result = new ArrayList<String>();
        for (Contact contact : contacts) {
            result.add(contact.user.getUuid());
        }
        // The uuids are sorted so that the row order of the queries does not matter to the
        // assertions.
        Collections.sort(result);
        return result;
    }

    @Test
    public void friendsAreLinkedToAppsAndCulledThroughTheRawSql() {
        RaveMeCache cache = newCache();
        // ann is linked to app-1 only and bob to both apps, so app-1 lists ann and bob and app-2
        // lists bob alone.
        cache.saveFriends(Arrays.asList(friend("ann", "gg"), friend("bob", "facebook")), "app-1");
        cache.saveFriends(Arrays.asList(friend("bob", "facebook")), "app-2");

        // loadFriends joins USER and USER_APPLICATION in raw SQL.
        assertEquals(Arrays.asList("ann", "bob"), uuids(cache.loadFriends("app-1")));
        assertEquals(Arrays.asList("bob"), uuids(cache.loadFriends("app-2")));
        // The source list is read back from the stored row.
        assertEquals(Arrays.asList("facebook"), cache.loadFriends("app-2").get(0).source);
        // The user's to-many relation holds both links.
        assertEquals(2, cache.loadUserByUuid("bob").getUserApplications().size());

        // saveContacts deletes the friends it was not given by KIND and _id in raw SQL.
        cache.saveContacts(Arrays.asList(friend("ann", "gg")));
        // ann was in the given list and is kept; bob was not and is deleted.
        assertEquals(Arrays.asList("ann"), uuids(cache.loadContacts()));
    }

    @Test
    public void savedAppsResolveTheirResourcesFromTheirOwnRow() {
        RaveMeCache cache = newCache();
        ApplicationProxy app = new ApplicationProxy();
        app.setUuid("app-uuid");
        // Only the icon is checked after loading; the other resource values only need to be
        // storable.
        app.setResources(new Resources("icon.png", "promo.png", "[]", null));
        // The cast makes Arrays.asList build a List<Application> rather than a
        // List<ApplicationProxy>, which saveApps would not accept.
        cache.saveApps(Arrays.asList((Application) app));

        // A new session reads the plain Application row and resolves resources through RES_ID.
        Application loaded = newCache().loadApps(0, 10).get(0);
        assertEquals("app-uuid", loaded.getUuid());
        assertEquals("icon.png", loaded.getResources().getIcon());
    }

    @Test
    public void upgradeFromSchema33AddsIsAscAndAppDataKeys() {
        SQLiteDatabase old = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Starts from the current tables and then reshapes them into schema 33.
        DaoMaster.createAllTables(old, false);
        // Schema 33 had no APP_DATA_KEY table and no IS_ASC column.
        AppDataKeyDao.dropTable(old, false);
        LeaderboardDao.dropTable(old, false);
        // The old LEADERBOARD table has no IS_ASC column.
        old.execSQL("CREATE TABLE LEADERBOARD (_id INTEGER PRIMARY KEY, KEY TEXT, NAME TEXT, DESCRIPTION TEXT,"
                + " SORTER INTEGER, ENTRIES INTEGER, GLOBAL_POSITION INTEGER, CONTACTS_POSITION INTEGER,"
                + " HIGH_SCORE INTEGER)");
        // One existing row lets the test check that the upgrade keeps rows and gives them an
        // IS_ASC value.
        old.execSQL("INSERT INTO LEADERBOARD (KEY) VALUES ('kept')");
        old.setVersion(33);
        // The database is closed so DbOpenHelper reopens it, finds version 33 and upgrades it.
        old.close();

        SQLiteDatabase db = new DbOpenHelper(context, DB_NAME, null).getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        DaoSession session = new DaoMaster(db).newSession();

        Leaderboard kept = session.getLeaderboardDao().queryBuilder()
                .where(LeaderboardDao.Properties.Key.eq("kept")).unique();
        // The kept row reads IS_ASC as FALSE, not null, after the upgrade.
        assertEquals(Boolean.FALSE, kept.getIsAsc());

        // The insert and the query on the boolean Selected column show the AppDataKey table exists
        // with the columns the DAO uses.
        session.getAppDataKeyDao().insert(new AppDataKey(null, "slot", true, false, false, true));
        assertEquals("slot", session.getAppDataKeyDao().queryBuilder()
                .where(AppDataKeyDao.Properties.Selected.eq(true)).unique().getKey());
    }

    @Test
    public void upgradeFromSchema31AddsIsAscOnlyOnce() {
        SQLiteDatabase old = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        DaoMaster.createAllTables(old, false);
        // Migration 32 rebuilds LEADERBOARD with IS_ASC already; 34 must not add it again.
        old.setVersion(31);
        old.close();

        SQLiteDatabase db = new DbOpenHelper(context, DB_NAME, null).getWritableDatabase();
        // SQLite rejects adding a column that already exists, so reaching the current version
        // without an exception shows IS_ASC was added only once.
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
    }
}
