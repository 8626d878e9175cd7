import java.util.TimerTask;

final class TickTask extends TimerTask {
    TickTask(final byte taskId) {
        this.taskId = taskId;
    }

    /**
     * Ids without a case do nothing here, but the scheduled flag below is still set.
     */
    public final void run() {
		// Dispatch to the game callback registered for this task id
		switch (this.taskId) {
            case 0:
                BattleGame.showHint();
                break;
            case 1:
                BattleGame.restartLevel();
                break;
            case 2:
                BattleGame.showRankUnlock();
                break;
            case 3:
                BattleGame.showItemMenu();
                break;
            case 4:
                BattleGame.showGameOver();
                break;
            case 5:
                BattleGame.showOptions();
                break;
            case 6:
                BattleGame.showNextLevel();
                break;
            case 7:
                BattleGame.showContinueScreen();
                break;
            case 8:
                BattleGame.showChapterSelect();
                break;
            case 9:
                BattleGame.showPauseMenu();
                break;
            case 10:
                BattleGame.showHelpMenu();
                break;
            case 11:
                BattleGame.hideOverlay();
                break;
            case 12:
                BattleGame.clearPanel();
                break;
            case 13:
                BattleGame.showStory();
                break;
            case 14:
                BattleGame.showSettings();
                break;
            case 15:
                BattleGame.showEnding();
                break;
            case 16:
                BattleGame.showResultScreen();
                break;
            case 17:
                BattleGame.clearScreenLayer();
                break;
            case 18:
                BattleGame.showStoryEnd();
                break;
            case 19:
                BattleGame.setPhaseFromRank();
                break;
            case 20:
                BattleGame.showUnitShop();
                break;
            case 21:
                BattleGame.retryStage();
                break;
            default:
                break;
        }
        // Set after every run, whichever callback ran, so the game can see that a tick fired.
        BattleGame.scheduled = true;
    }

    private final byte taskId;
}
