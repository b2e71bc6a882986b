/*
 * Builds a Message holding one simple order from the command-line arguments, splits it with
 * ChunkFactory and prints each chunk's zero-based id, total chunk count, identifier and payload
 * size.
 */
package com.dalvaza.messaging.indexing;

import com.dalvaza.messaging.indexing.IndexingProto.Chunk;
import com.dalvaza.messaging.indexing.IndexingProto.Item;
import com.dalvaza.messaging.indexing.IndexingProto.Message;
import com.dalvaza.messaging.indexing.IndexingProto.SimpleOrder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Example: chunks a message built from the arguments and prints one line a chunk.
 * Arguments: messageIdentifier itemType itemIdentifier [chunkLimitInBytes]
 */
public class ChunkExample {

  public static void main(String[] args) {
    Logger logger = LoggerFactory.getLogger(ChunkExample.class);
    // With fewer than three arguments this line throws ArrayIndexOutOfBoundsException.
    Item item = Item.newBuilder().setType(args[1]).setIdentifier(args[2]).build();
    Message message = Message.newBuilder().setIdentifier(args[0])
        .setSimpleOrder(SimpleOrder.newBuilder().setItem(item)).build();
    // A fourth argument sets the chunk limit in bytes, and without it the default limit applies;
    // Integer.parseInt throws NumberFormatException on non-numeric input.
    List<Chunk> chunks = args.length > 3
        ? ChunkFactory.chunk(logger, message, Integer.parseInt(args[3]))
        : ChunkFactory.chunk(logger, message);
    for (Chunk chunk : chunks) {
      System.out.println("chunk " + chunk.getChunkId() + "/" + chunk.getNbChunks() + " identifier="
          + chunk.getIdentifier() + " bytes=" + chunk.getSerializedMessage().size());
    }
  }
}
