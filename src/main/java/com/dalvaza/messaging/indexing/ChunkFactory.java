/*
 * Splits a protobuf Message into an ordered list of Chunk messages, each carrying a slice of the
 * message's serialized bytes no larger than a given byte count. The message is serialized once.
 * Every chunk carries the message identifier, its zero-based position and the total chunk count,
 * so a receiver can match the pieces and put them back in order. A private helper formats byte
 * counts for the trace and info logs, and the class holds only static methods.
 */
package com.dalvaza.messaging.indexing;

import com.dalvaza.messaging.indexing.IndexingProto.Chunk;
import com.dalvaza.messaging.indexing.IndexingProto.Message;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class ChunkFactory {

  /**
   * Uses a default limit of 999000 bytes per chunk.
   */
  public static List<Chunk> chunk(Logger logger, Message message) {
    return chunk(logger,message, 999000);
  }

  /**
   * Throws IllegalArgumentException for a zero or negative limit; the logger is called on every
   * path, so it must not be null.
   */
  public static List<Chunk> chunk(Logger logger,final Message message, final int chunkMaxSizeInBytes) {
    if(chunkMaxSizeInBytes <= 0) {
      throw new IllegalArgumentException("chunkMaxSizeInBytes MUST BE greater than 0");
    }
    final List<Chunk> results = new ArrayList<>();
    final Chunk.Builder chunkBuilder = Chunk.newBuilder();

    final String messageIdentifier = message.getIdentifier();

    final ByteString inSerializedMessage = message.toByteString();

    logger.trace("Chunk Message '{}' [size='{}']", messageIdentifier,  bytesToString(inSerializedMessage.size()));

    // The test is strictly smaller, so a message exactly at the limit goes through the loop below
    // and still yields one chunk with nbChunks 1.
    if(inSerializedMessage.size() < chunkMaxSizeInBytes){
      // one chunk is enough
      logger.trace("Message size is less than chunk max value, create only one chunk");

      chunkBuilder.setIdentifier(messageIdentifier);

      chunkBuilder.setSerializedMessage(inSerializedMessage);
      chunkBuilder.setChunkId(0);
      chunkBuilder.setNbChunks(1);

      results.add(chunkBuilder.build());

    }else{
      // Item type and identifier feed only the log line and stay "unknown" unless the message has
      // a simple order with an item.
      String inItemType = "unknown";
      String inItemIdentifier = "unknown";
      if(message.hasSimpleOrder() && message.getSimpleOrder().hasItem()) {
        inItemType = message.getSimpleOrder().getItem().getType();
        inItemIdentifier = message.getSimpleOrder().getItem().getIdentifier();
      }

      logger.info(
          "Message size for item id : '{}' and type : '{}' is higher than chunk max value, create several chunks [size='{}', chunkMaxSize='{}']"
          , inItemIdentifier, inItemType, bytesToString(inSerializedMessage.size()), bytesToString(chunkMaxSizeInBytes));

      final int messageLength = inSerializedMessage.size();

      // Ceiling division: 2,500,000 bytes with a 1,000,000 limit gives 2 + 1 = 3 chunks.
      int nbChunks = (messageLength / chunkMaxSizeInBytes) + (messageLength % chunkMaxSizeInBytes == 0 ? 0 : 1);

      int currentChunk = 0;
      int startValue = 0;

      // Each pass cuts the range [startValue, endValue); in the example above the slices are 0 to
      // 1,000,000, 1,000,000 to 2,000,000 and 2,000,000 to 2,500,000, with chunk ids 0, 1 and 2.
      while ( startValue < messageLength ) {
        int endValue =  startValue + chunkMaxSizeInBytes;

        if(endValue > messageLength ) {
          // last line : continue to end
          endValue = messageLength;
        }

        // build chunk
        chunkBuilder.setIdentifier(messageIdentifier);

        chunkBuilder.setChunkId(currentChunk);
        chunkBuilder.setNbChunks(nbChunks);
        chunkBuilder.setSerializedMessage(inSerializedMessage.substring(startValue, endValue));

        results.add(chunkBuilder.build());

        // The builder is reused across passes, so it is reset to keep no field from one chunk in
        // the next.
        chunkBuilder.clear();

        // iterate
        startValue = endValue;
        currentChunk++;
      }
    }
    return results;
  }

  // utilitaries

  @SuppressWarnings("boxing")
  private static String bytesToString(final long bytesIn) {

    // Uses decimal units of 1000 and prints the remainder as three digits, so 1500 gives
    // "1.500KB"; each larger unit first drops another factor of 1000, so 1,234,567 becomes 1234
    // and gives "1.234MB".
    long check = bytesIn;
    if(check < 1000) {
      return check + "B";
    }else {
      if(check < 1000000) {
        return String.format("%d.%03dKB", check / 1000, check % 1000);
      }else {
        check = check / 1000;
        if(check < 1000000) {
          return String.format("%d.%03dMB", check / 1000, check % 1000);
        }else {
          check = check / 1000;
          if(check < 1000000) {
            return String.format("%d.%03dGB", check / 1000, check % 1000);
          }else {
            check = check / 1000;
            if(check < 1000000) {
              return String.format("%d.%03dTB", check / 1000, check % 1000);
            }else {
              check = check / 1000;
              if(check < 1000000) {
                return String.format("%d.%03dPB", check / 1000, check % 1000);
              }else {
                // just use Exa then :(
                check = check / 1000;
                return String.format("%d.%03dEB", check / 1000, check % 1000);
              }
            }
          }
        }
      }
    }
  }

  /**
   * The private constructor keeps the class to its static methods.
   */
  private ChunkFactory() {
    super();
  }

}
