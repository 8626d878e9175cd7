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
                BattleGame.onTimerTask0();
                break;
            case 1:
                BattleGame.onTimerTask1();
                break;
            case 2:
                BattleGame.onTimerTask2();
                break;
            case 3:
                BattleGame.onTimerTask3();
                break;
            case 4:
                BattleGame.onTimerTask4();
                break;
            case 5:
                BattleGame.onTimerTask5();
                break;
            case 6:
                BattleGame.onTimerTask6();
                break;
            case 7:
                BattleGame.onTimerTask7();
                break;
            case 8:
                BattleGame.onTimerTask8();
                break;
            case 9:
                BattleGame.onTimerTask9();
                break;
            case 10:
                BattleGame.onTimerTask10();
                break;
            case 11:
                BattleGame.onTimerTask11();
                break;
            case 12:
                BattleGame.onTimerTask12();
                break;
            case 13:
                BattleGame.onTimerTask13();
                break;
            case 14:
                BattleGame.onTimerTask14();
                break;
            case 15:
                BattleGame.onTimerTask15();
                break;
            case 16:
                BattleGame.onTimerTask16();
                break;
            case 17:
                BattleGame.onTimerTask17();
                break;
            case 18:
                BattleGame.onTimerTask18();
                break;
            case 19:
                BattleGame.onTimerTask19();
                break;
            case 20:
                BattleGame.onTimerTask20();
                break;
            case 21:
                BattleGame.onTimerTask21();
                break;
            default:
                break;
        }
        // Set after every run, whichever callback ran, so the game can see that a tick fired.
        BattleGame.scheduled = true;
    }

    private final byte taskId;
}
