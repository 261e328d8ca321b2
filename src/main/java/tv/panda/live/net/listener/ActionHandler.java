/*
 * Takes an Action; implementations decide how its perform method gets invoked.
 */
package tv.panda.live.net.listener;

public interface ActionHandler {

    void handle(Action action);
}
