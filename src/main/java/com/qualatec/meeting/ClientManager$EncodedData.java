package com.qualatec.meeting;

/**
 * One queued outgoing chunk. putData replaces the 320-byte default with a copy of exactly size
 * bytes.
 */
class ClientManager$EncodedData {
    final ClientManager clientManager;
    byte[] processed;
    int size;
    int ts;

    ClientManager$EncodedData(ClientManager manager)
    {
        super();
        clientManager = manager;
        processed = new byte[320];
    }
}
