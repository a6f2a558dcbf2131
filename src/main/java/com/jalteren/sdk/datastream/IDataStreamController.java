package com.jalteren.sdk.datastream;

/**
 * Takes the items to store in the data stream.
 */
public interface IDataStreamController {
    void offer(DataStreamItem<?> item);
}
