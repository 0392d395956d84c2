/*
 * Presents a map from the online browse data through the Vehicle interface, adding the user's
 * local vote, favorite flag and score. Most getters read the wrapped BrowseMapData, and the game
 * mode is resolved once in the constructor. Displayed vote and favorite counts add the local state
 * to the stored counts.
 */
package app.map;

import com.badlogic.gdx.files.FileHandle;

import app.traffic.GameMode2;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;

public class RemoteMapEntry implements Vehicle {

    private final BrowseMapData map;
    private final GameMode2 gameMode;

    private int voteState = 0; // -1 = voteDown,  0 = uncast, 1 = voteUp
    private boolean favorite = false;
    private int localScore = 0;

    public RemoteMapEntry(BrowseMapData map) {
        this.map = map;
        this.gameMode = GameMode2.fromId(map.getGameModeGroup());
    }

    public void castVote(boolean up) {
        // Only the first vote counts; once voteState is nonzero, later calls change nothing.
        if(voteState == 0) {
            if(up) {
                voteState = 1;
                map.setVotesUp(map.getVotesUp() - 1);
            } else {
                voteState = -1;
                map.setVotesDown(map.getVotesDown() - 1);
            }
        }
    }

    public void restoreVote(boolean up) {
        // Sets the state directly, without the once-only check and without touching any count.
        voteState = up ? 1 : -1;
    }

    public int getDisplayVotesUp() {
        // Adds one for a local up vote: stored 10 with voteState 1 shows 11.
        return map.getVotesUp() + (voteState == 1 ? 1: 0);
    }

    public int getDisplayVotesDown() {
        return map.getVotesDown() + (voteState == -1 ? 1: 0);
    }

    public int getDisplayFavorites() {
        return map.getFavorites() + (this.favorite ? 1: 0);
    }

    // === vehicle interface === ///////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public GameMode2 getType() {
        return gameMode;
    }

    @Override
    public FileHandle getImageFile() {
        return null;
    }

    @Override
    public int getPeakLength() {
        return map.getHighScore();
    }

    @Override
    public String getDescription() {
        return map.getDesc();
    }

    @Override
    public String getName() {
        // The name is trimmed of surrounding whitespace, as the author name is.
        return map.getName().trim();
    }

    @Override
    public FileHandle getRawFile() {
        // A remote map has no local file, so both file getters return null.
        return null;
    }

    @Override
    public int getSlot() {
        return localScore;
    }

    public String getAuthorName() {
        return map.getAuthorName().trim();
    }

    @Override
    public int getDelay() {
        return map.getTargetScore();
    }

    @Override
    public long getArrivalTime() {
        return map.getCreated();
    }

    @Override
    public Vehicle getParent() {
        return null;
    }

    //  ==================================================================================================================

    public int getGameVersion() {
        return map.getGameVersion();
    }

    public long getObjectId() {
        return map.getObjectId();
    }

    public int getMapVersion() {
        return map.getMapVersion();
    }

    public long getAuthorId() {
        return map.getAuthor();
    }

    @Override
    public String getImageFileName() {
        // Builds the thumbnail address from the service base location and the object id, not from
        // a local file name.
        return ApiService.REST_LOCATION +  "/map/public/" + getObjectId() + "/thumb";
    }

    @Override
    public void setQueued(int minutes) {
        // The queued value is stored as the map's high score, which getPeakLength then returns.
        map.setHighScore(minutes);
    }

    @Override
    public void setSlot(int slot) {
        // Local score kept only in this object and read back by getSlot.
        localScore = slot;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getVoteState() {
        return voteState;
    }

    public int getRandomSeed() {
        return map.getRandomSeed();
    }

    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    public void addFavorite() {
        // Counts only once; setFavorite instead sets the flag with no count change.
        if(!this.favorite) {
            this.favorite = true;
            map.setFavorites(map.getFavorites() - 1);
        }
    }

    public long getUpdated() {
        return map.getUpdated();
    }
}
