/*
 * A timer task that, when fired, calls one static BattleGame screen transition chosen by the id
 * given at construction, then sets BattleGame.scheduled. The id is fixed per instance, so an
 * instance runs the same transition each time its timer fires it. As with any TimerTask, run
 * executes on the timer's background thread rather than on the thread that scheduled it.
 */
import java.util.TimerTask;

final class TickTask extends TimerTask {
    TickTask(final byte taskId) {
        this.taskId = taskId;
    }

    public final void run() {
		// Dispatch to the game callback registered for this task id
		switch (this.taskId) {
            case 0:
                BattleGame.loadBootImages();
                break;
            case 1:
                BattleGame.restartLevel();
                break;
            case 2:
                BattleGame.continueToChapterSelect();
                break;
            case 3:
                BattleGame.showLevelSelect();
                break;
            case 4:
                BattleGame.backToChapterSelect();
                break;
            case 5:
                BattleGame.backToMainMenu();
                break;
            case 6:
                BattleGame.showOpening();
                break;
            case 7:
                BattleGame.openingToChapterSelect();
                break;
            case 8:
                BattleGame.showChapterOpening();
                break;
            case 9:
                BattleGame.quitToMainMenu();
                break;
            case 10:
                BattleGame.showHelp();
                break;
            case 11:
                BattleGame.closeHelp();
                break;
            case 12:
                BattleGame.clearPanel();
                break;
            case 13:
                BattleGame.showPanel();
                break;
            case 14:
                BattleGame.closeRecommended();
                break;
            case 15:
                BattleGame.showRecommended();
                break;
            case 16:
                BattleGame.showShop();
                break;
            case 17:
                BattleGame.closeShop();
                break;
            case 18:
                BattleGame.showSpecialChickens();
                break;
            case 19:
                BattleGame.closeSpecialChickens();
                break;
            case 20:
                BattleGame.showNewChapter();
                break;
            case 21:
                BattleGame.startNewChapter();
                break;
            default:
                break;
        }
        // Set after every run, whether the id had a case or not, and only once the callback has
        // returned.
        BattleGame.scheduled = true;
    }

    /**
     * Selects the BattleGame callback; ids outside 0 to 21 run nothing before the flag is set.
     */
    private final byte taskId;
}
