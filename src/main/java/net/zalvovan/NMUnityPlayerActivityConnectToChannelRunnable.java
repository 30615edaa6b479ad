/*
 * Runs a channel connection on the Session singleton and reports the outcome to Unity as one
 * serialized string. The constructor captures a channel number and a handler number. run turns the
 * number into a channel with NMUnityPlayerActivity.getChannel. The listener writes the handler
 * number, the result, an option count and each option's fields in a fixed order, then sends the
 * string to the callback game object.
 */
package net.zalvovan;

import com.unity3d.player.UnityPlayer;

import java.util.List;

class NMUnityPlayerActivityConnectToChannelRunnable implements Runnable {

    /**
     * Numeric channel as received from the caller; it is converted only when run executes, not in
     * the constructor.
     */
    private final int channel;
    /**
     * Echoed back as the first value of the reply string and never used otherwise.
     */
    private final int handlerNum;


    NMUnityPlayerActivityConnectToChannelRunnable(int channel, int handlerNum) {
        this.channel = channel;
        this.handlerNum = handlerNum;
    }


    @Override
    public void run() {
        Session session = Session.getInstance();
        session.connectToChannel(NMUnityPlayerActivity.getChannel(this.channel), new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
                StringBuilder res = new StringBuilder();
                // Field order here is the format the receiver reads: handler number, result, then
                // the option count followed by five fields per option, so two options give 2 + 1 +
                // 2×5 values.
                NMUnityPlayerActivity.addIntValue(res, handlerNum);
                NMUnityPlayerActivity.addResultValue(res, result);
                if (channelConnectOptionList != null)
                {
                    NMUnityPlayerActivity.addIntValue(res, channelConnectOptionList.size());
                    for (Session.ChannelConnectOption channelConnectOption : channelConnectOptionList) {
                        NMUnityPlayerActivity.addIntValue(res, channelConnectOption.getType().getValue());
                        NMUnityPlayerActivity.addStringValue(res, channelConnectOption.getPlayerID());
                        // The channel goes out as a number rather than an object, matching the int
                        // form this class is built with.
                        NMUnityPlayerActivity.addIntValue(res, NMUnityPlayerActivity.getChannelNumber(channelConnectOption.getChannel()));
                        NMUnityPlayerActivity.addStringValue(res, channelConnectOption.getChannelID());
                        NMUnityPlayerActivity.addStringValue(res, channelConnectOption.getRegion());
                    }
                }
                else
                {
                    // A null list is written as count 0, so the receiver sees the same shape as
                    // for an empty list.
                    NMUnityPlayerActivity.addIntValue(res, 0);
                }

                Log.i("Zalvovan UnityPlugin Android", "nm_session_connectToChannel_callback : " + res.toString());
                // UnitySendMessage delivers the string to the method named by the second argument
                // on the game object named by _cbGameObject.
                UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_session_connectToChannel_callback", res.toString());
            }
        });
    }

}
