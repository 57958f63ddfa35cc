/*
 * Exercises CallBuilder by registering a small operation that pushes two items, then calling it in
 * several ways: a synchronous query, a call with a per-item callback and an output item, an
 * asynchronous call, a deferred call, and error paths. A last test covers resolveValue expressions
 * that use the pathischild formatter. Each test builds its own context and registration, but the
 * run counter is static and shared across all of them.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CallBuilderTest {
    /** Pushes two items named after its "prefix" input. */
    static class TwoItems implements LdapCommand {
        /**
         * Static and never reset, so tests compare against a value read before the call rather
         * than against zero.
         */
        static final AtomicInteger runs = new AtomicInteger();

        public String getInfo() {
            return "<rsb:info desc='Pushes two items.'><input name='prefix'/></rsb:info>";
        }

        public void execute(CallApi call) throws LdapException {
            runs.incrementAndGet();
            for (int i = 1; i <= 2; i++) {
                // The input is declared as prefix but read as PREFIX, so this relies on
                // case-insensitive input names; each push emits the current cn, so prefix u gives
                // u1 then u2.
                call.setRequestField("cn", call.getInputValue("PREFIX") + i);
                call.push();
            }
        }
    }

    private static CallBuilder builder(RequestContext ctx) {
        // Registers the operation under the name twoItems on the context's runtime, with
        // TwoItems::new as its factory, and then builds over that context.
        ctx.runtime.register(new OperationDef("twoItems", TwoItems::new));
        return new CallBuilder(ctx);
    }

    private static DnParameters input(CallBuilder call, String prefix) throws LdapException {
        DnParameters in = call.newItem();
        in.setValue("prefix", prefix);
        return in;
    }

    @Test
    void queryReturnsTheItemsTheOperationPushed() throws Exception {
        CallBuilder call = builder(new RequestContext());
        DnParameters[] items = call.query("twoItems", input(call, "u"));
        assertEquals(2, items.length);
        // Field lookup on the results ignores case: CN and cn both read the pushed value.
        assertEquals("u1", items[0].getValue("CN"));
        assertEquals("u2", items[1].getValue("cn"));
    }

    @Test
    void outputItemReceivesPushedFields() throws Exception {
        RequestContext ctx = new RequestContext();
        CallBuilder call = builder(ctx);
        DnParameters out = call.newItem();
        List<String> seen = new CopyOnWriteArrayList<>();
        call.callOperationWithOutput(new OperationRef((OperationDef) ctx.runtime.operations.get("twoItems")), input(call, "g"), item -> seen.add(item.getValue("cn")), out);
        assertEquals(List.of("g1", "g2"), seen);
        // The callback saw each pushed value in order, while the output item ends up holding only
        // the last one.
        assertEquals("g2", out.getValue("cn"));
    }

    @Test
    void asyncCallDeliversOnItsOwnThread() throws Exception {
        CallBuilder call = builder(new RequestContext());
        // The count of 2 matches the two pushes; the wait is bounded, so a missing callback fails
        // the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(2);
        List<String> seen = new CopyOnWriteArrayList<>();
        call.callAsyncWithCallback("twoItems", input(call, "a"), item -> {
            // Thread names starting with callasync mark the worker thread, so a callback run on
            // the calling thread would show up as caller.
            seen.add(item.getValue("cn") + "@" + (Thread.currentThread().getName().startsWith("callasync") ? "async" : "caller"));
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("a1@async", "a2@async"), seen);
    }

    @Test
    void deferredCallRunsWhenAsked() throws Exception {
        CallBuilder call = builder(new RequestContext());
        int before = TwoItems.runs.get();
        DeferredResult deferred = call.defer("twoItems", input(call, "d"));
        // defer must not run the operation; getResults runs it once and returns the same array on
        // later calls.
        assertEquals(before, TwoItems.runs.get());
        DnParameters[] items = deferred.getResults();
        assertEquals("d2", items[1].getValue("cn"));
        assertSame(items, deferred.getResults());
        assertEquals(before + 1, TwoItems.runs.get());
    }

    @Test
    void errorsReachTheCaller() throws Exception {
        CallBuilder call = builder(new RequestContext());
        // A null operation fails with code rsb:call; an unknown name must appear in the message;
        // an item not made by newItem is rejected as output; and push with no callback set fails.
        LdapException e = assertThrows(LdapException.class, () -> call.callWithInput(null, null));
        assertEquals("The operation must be specified.", e.getMessage());
        assertEquals("rsb:call", e.getCode());
        e = assertThrows(LdapException.class, () -> call.call("noSuchOperation"));
        assertTrue(e.getMessage().contains("noSuchOperation"));
        DnParameters untyped = new ItemWrapper(new ResultItem());
        e = assertThrows(LdapException.class, () -> call.callWithOutput("twoItems", null, null, untyped));
        assertEquals("Input item cannot be used as an output item for another operation.", e.getMessage());
        e = assertThrows(LdapException.class, () -> call.push());
        assertEquals("Callback can't be null.", e.getMessage());
    }

    @Test
    void resolveValueRunsFormatters(@TempDir File dir) throws Exception {
        RequestContext ctx = new RequestContext();
        ctx.getInput().setAttr("path", new File(dir, "a/b").getPath());
        CallBuilder call = new CallBuilder(ctx);
        String parent = new File(dir, "a").getPath();
        // With the parent as argument, a child path gives true. With yes and no arguments the
        // chosen word is returned, input and formatter names match regardless of case, a quoted
        // argument works, and text outside the brackets is kept.
        assertEquals("true", call.resolveValue("[path | pathischild(" + parent + ")]"));
        assertEquals("is yes!", call.resolveValue("is [PATH | PathIsChild('" + parent + "', yes, no)]!"));
        // A sibling path is not a child, so the formatter picks its last argument, no.
        assertEquals("no", call.resolveValue("[path | pathischild(" + new File(dir, "c").getPath() + ", yes, no)]"));
    }
}
