import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS for PayPointMenu.selectedIndex on the timer's thread, then shows the sent (2) or
 * failed (3) page. When the point's last message is sent, its purchase is granted.
 */
final class SendTimerTask extends TimerTask {
    SendTimerTask(PayPointMenu menu) {
    }

    public final void run() {
        int i = PayPointMenu.selectedIndex;
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + PayPointMenu.pointCodes[i]);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(PayPointMenu.pointNames[i]);
            connection.send(message);
            connection.close();
        } catch (Exception ex) {
            PayPointMenu.screenState = 3;
            return;
        }
        if (--PayPointMenu.smsCounts[i] == 0) {
            PayPointMenu.updateCounters(PayPointMenu.feeType[i]);
        } else {
            GameDataStore.savePayData();
        }
        PayPointMenu.screenState = 2;
    }
}
