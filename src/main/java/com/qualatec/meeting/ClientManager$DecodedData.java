package com.qualatec.meeting;

/**
 * One queued playback chunk. putData replaces the default 320-element arrays with copies of
 * exactly size elements.
 */
class ClientManager$DecodedData {
    final ClientManager clientManager;
    int size;
    byte[] processed;
    int ts;
    short[] sprocessed;

    ClientManager$DecodedData(ClientManager manager)
    {
        super();
        clientManager = manager;
        processed = new byte[320];
        sprocessed = new short[320];
    }
}
