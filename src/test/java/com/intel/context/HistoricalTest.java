package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.InvalidRangeParameter;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.historical.Private;
import com.intel.context.item.historical.Search;
import com.intel.context.item.historical.common.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Historical: items set reach the cloud and come back page by page; offline they stay local. */
@RunWith(RobolectricTestRunner.class)
public class HistoricalTest {
    private static final long JANUARY_2015 = 1420070400000L;
    private final CloudHost host = new CloudHost();
    private Historical historical;

    @Before
    public void setUp() throws Exception {
        host.start();
        assertNull(host.authorize());
        host.daemon.start();
        historical = new Historical(host.daemon.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Private items numbered n, created n seconds after 2015-01-01T00:00:00 GMT. */
    private static List<Item> notes(int... numbers) {
        List<Item> items = new ArrayList<Item>();
        for (int n : numbers) {
            Private item = new Private();
            item.setTypeId("note");
            item.setValue("{\"n\":" + n + "}");
            item.setTimestamp(JANUARY_2015 + n * 1000L);
            items.add(item);
        }
        return items;
    }

    private static QueryOption notesBetween(int first, int last) {
        QueryOption query = new QueryOption();
        query.setContextTypes(Arrays.asList(ContextType.PRIVATE));
        query.setClientCreatedTimeAfter("2015-01-01T00:00:0" + first);
        query.setClientCreatedTimeBefore("2015-01-01T00:00:0" + last);
        return query;
    }

    private static List<Integer> numbers(Page page) throws Exception {
        List<Integer> numbers = new ArrayList<Integer>();
        for (Item item : page.getItems()) {
            numbers.add(((Private) item).getValue().getInt("n"));
        }
        return numbers;
    }

    /** Queries until the first page holds count items (the push runs on its own thread). */
    private Page awaitItems(QueryOption query, int count) throws Exception {
        Page page = historical.getItem(query);
        for (int i = 0; i < 500 && page.getItems().size() < count; i++) {
            Thread.sleep(10);
            page = historical.getItem(query);
        }
        return page;
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) host.daemon.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, connected);
        shadowOf(manager).setActiveNetworkInfo(network);
        host.daemon.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        DaemonHost.idle();
    }

    @Test
    public void itemsSetComeBackByTypeAndTimePageByPage() throws Exception {
        List<Item> items = notes(0, 1, 2, 3, 4, 5, 6);
        Search search = new Search();
        search.setLocation(new Point(45.5, -122.6));
        search.setName("pizza");
        search.setTimestamp(JANUARY_2015 + 3000L);
        items.add(search);
        Search onTheEquator = new Search();
        onTheEquator.setLocation(new Point(0.0, 32.5));
        onTheEquator.setName("fish");
        onTheEquator.setTimestamp(JANUARY_2015 + 4000L);
        items.add(onTheEquator);
        historical.setItem(items);

        QueryOption query = notesBetween(1, 5);
        query.setLimit(2);
        Page page = awaitItems(query, 2);
        assertEquals(Arrays.asList(5, 4), numbers(page));
        page.next();
        assertEquals(Arrays.asList(3, 2), numbers(page));
        page.next();
        assertEquals(Arrays.asList(1), numbers(page));
        page.previous();
        assertEquals(Arrays.asList(3, 2), numbers(page));
        page.position(3);
        assertEquals(Arrays.asList(1), numbers(page));
        try {
            page.next();
            fail("next after the last page");
        } catch (InvalidRangeParameter expected) {
        }
        try {
            page.position(4);
            fail("position after the last page");
        } catch (InvalidRangeParameter expected) {
        }
        page.position(1);
        assertEquals(Arrays.asList(5, 4), numbers(page));
        try {
            page.previous();
            fail("previous before the first page");
        } catch (InvalidRangeParameter expected) {
        }

        QueryOption searches = new QueryOption();
        searches.setContextTypes(Arrays.asList(ContextType.SEARCH));
        Page found = awaitItems(searches, 2);
        assertEquals(2, found.getItems().size());
        Search fish = (Search) found.getItems().get(0);
        assertEquals("fish", fish.getName());
        assertEquals(0.0, fish.getLocation().getLat(), 0);
        assertEquals(32.5, fish.getLocation().getLon(), 0);
    }

    @Test
    public void offlineItemsAreKeptLocallyAndPushedWhenBackOnline() throws Exception {
        setNetwork(false);
        historical.setItem(notes(1, 2));
        assertEquals(Arrays.asList(2, 1), numbers(historical.getItem(notesBetween(0, 9))));
        HistoricalRequest request = new HistoricalRequest();
        request.setQuery(notesBetween(0, 9));
        assertEquals(0, new ContextServiceFacade().getHistoricalPage(host.daemon.app, request).getItems().size());

        setNetwork(true);
        QueryOption query = notesBetween(0, 9);
        query.setOffset(1);
        assertEquals(Arrays.asList(1), numbers(awaitItems(query, 1)));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedOneGivesAnError() throws Exception {
        historical.setItem(notes(1));
        awaitItems(notesBetween(0, 9), 1);

        host.server.expireAccessTokens();
        assertEquals(Arrays.asList(1), numbers(historical.getItem(notesBetween(0, 9))));

        host.server.refuseTokens();
        try {
            historical.getItem(notesBetween(0, 9));
            fail("a refused token");
        } catch (ContextException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Unable to refresh access token"));
        }
    }
}
