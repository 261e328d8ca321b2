/*
 * A single unit of work that is handed to an ActionHandler.
 */
package tv.panda.live.net.listener;

public interface Action {

    void perform();
}
