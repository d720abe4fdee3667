/*
 * Callback that the UDP client invokes after it receives a non-empty reply.
 */
package com.cyvilor.voicebox.callback;

public interface IReceiveCallBack {
    void receiveResponse();
}
