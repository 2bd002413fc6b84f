package com.lf.commons;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

/**
 * What the Swing tests share: running a call on the event thread and finding a named component.
 */
public final class SwingTestSupport {
    private SwingTestSupport() {
    }

    /**
     * The result of the call, run on the event thread, after the event cycles that dialogs use to
     * handle their actions have run too.
     */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        // An exception from the call is kept here. get() then rethrows it wrapped in an
        // ExecutionException.
        CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.complete(call.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        // Each empty round returns only after all events queued before it have run. Two rounds
        // also let the work those events queue in turn finish before the result is returned.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        return result.get();
    }

    /** The component of the name and type in the container, or null. */
    public static <T extends Component> T find(Container container, String name, Class<T> type) {
        // The search is depth-first in component order and returns the first match. The container
        // itself is not compared.
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName()) && type.isInstance(child)) return type.cast(child);
            if (child instanceof Container c) {
                T found = find(c, name, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Component find(Container container, String name) {
        return find(container, name, Component.class);
    }
}
