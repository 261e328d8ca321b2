/*
 * Adds no fields and carries only the GuardMsg base fields.
 */
package tv.panda.live.xy.guard.room;

public class GuardEmptyMsg extends GuardMsg {
}
