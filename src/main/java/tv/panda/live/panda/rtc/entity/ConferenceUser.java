/*
 * A user entry in a conference list, carrying room, profile and selection flags. Identity rests on
 * rid alone: equals and hashCode compare and hash only that field, so changing checked or
 * conferenced keeps the same entry in sets and lists.
 */
package tv.panda.live.panda.rtc.entity;

public class ConferenceUser {
        public String roomid;
        public String nickName;
        public String rid;
        public String avatar;
        public String guid;
        public String level;
        public boolean checked;  //是否被选中
        public boolean conferenced;  //是否已经开始连线，是否正在进行

        @Override
        public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                ConferenceUser that = (ConferenceUser) o;

                // Other fields are ignored; two users with null rid are equal, and a null rid
                // never equals a non-null one.
                return rid != null ? rid.equals(that.rid) : that.rid == null;

        }

        public ConferenceUser() {
        }

        public ConferenceUser(String roomid, String nickName, String rid, String avatar, String guid, String level, boolean checked, boolean conferenced) {
                this.roomid = roomid;
                this.nickName = nickName;
                this.rid = rid;
                this.avatar = avatar;
                this.guid = guid;
                this.level = level;
                this.checked = checked;
                this.conferenced = conferenced;
        }

        @Override
        public int hashCode() {
                // Matches equals: a null rid hashes to 0, and equal rids give equal hashes.
                return rid != null ? rid.hashCode() : 0;
        }

        @Override
        public String toString() {
                return "ConferenceUser{" +
                        "roomid='" + roomid + '\'' +
                        ", nickName='" + nickName + '\'' +
                        ", rid='" + rid + '\'' +
                        ", avatar='" + avatar + '\'' +
                        ", guid='" + guid + '\'' +
                        ", level='" + level + '\'' +
                        ", checked=" + checked +
                        ", conferenced=" + conferenced +
                        '}';
        }
}
