/*
 * Plain mutable holder pairing a user id and room name with a room token; its fields are public
 * and set without checks.
 */
package tv.panda.live.panda.rtc.entity;

/**
 * Room credentials holder; toString prints roomToken along with the ids.
 */
public class ConferenceRoom {
        public String userId;
        public String roomName;
        public String roomToken;

        @Override
        public String toString() {
                // A null field prints as 'null' inside the quotes, because string concatenation
                // renders null that way.
                return "ConferenceRoom{" +
                        "userId='" + userId + '\'' +
                        ", roomName='" + roomName + '\'' +
                        ", roomToken='" + roomToken + '\'' +
                        '}';
        }
}
