/*
 * Holds one map's listing data as a plain mutable bean: its identity, text, version numbers, seed,
 * scores, timestamps, and vote and favorite counts. Each field has a matching getter and setter,
 * with no validation and no derived values. Every field is primitive except name, desc and
 * authorName, so an unset number reads as 0 and an unset string reads as null.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class BrowseMapData {

    private long objectId;
    private String name;
    private String desc;
    /**
     * author is a long and authorName is a String, and each has its own setter. Nothing here keeps
     * the two in step, so authorName can stay null after author is set.
     */
    private long author;
    private int gameVersion;
    private int gameModeGroup;
    private int mapVersion;
    private int randomSeed;
    /**
     * highScore and highScoreUser are also set separately, so updating one leaves the other
     * unchanged.
     */
    private int highScore;
    private long highScoreUser;
    /**
     * created and updated are plain longs with no ordering check, so updated can be set lower than
     * created.
     */
    private long created;
    private long updated;
    private int favorites;
    /**
     * No net or total vote figure is stored here. Any such figure, for example 12 up and 3 down
     * giving 9, has to be worked out from getVotesUp and getVotesDown.
     */
    private int votesUp;
    private int votesDown;

    private String authorName;
    private int targetScore;

    public long getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getCreated() {
        return created;
    }

    public String getDesc() {
        return desc;
    }

    public int getFavorites() {
        return favorites;
    }

    public int getGameModeGroup() {
        return gameModeGroup;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public int getHighScore() {
        return highScore;
    }

    public long getHighScoreUser() {
        return highScoreUser;
    }

    public int getMapVersion() {
        return mapVersion;
    }

    public String getName() {
        return name;
    }

    public long getObjectId() {
        return objectId;
    }

    public int getRandomSeed() {
        return randomSeed;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public long getUpdated() {
        return updated;
    }

    public int getVotesDown() {
        return votesDown;
    }

    public int getVotesUp() {
        return votesUp;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public void setGameModeGroup(int gameModeGroup) {
        this.gameModeGroup = gameModeGroup;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    public void setHighScoreUser(long highScoreUser) {
        this.highScoreUser = highScoreUser;
    }

    public void setMapVersion(int mapVersion) {
        this.mapVersion = mapVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public void setRandomSeed(int randomSeed) {
        this.randomSeed = randomSeed;
    }

    public void setTargetScore(int targetScore) {
        this.targetScore = targetScore;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setVotesDown(int votesDown) {
        this.votesDown = votesDown;
    }

    public void setVotesUp(int votesUp) {
        this.votesUp = votesUp;
    }



}
