/*
 * Exercises ChunkFactory's two chunk entry points, one with the default limit and one with an
 * explicit byte limit, by splitting Messages built with order. The tests check the chunk count,
 * zero-based ids, the shared identifier and nbChunks, and that joining the payloads in id order
 * restores the original bytes. A RecordingLogger takes the place of a real logger so that the info
 * line logged when a message is split can be compared word for word. Each call gets a fresh
 * logger, except in the log test, where both lines go into one list in order.
 */
package com.dalvaza.messaging.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvaza.messaging.indexing.IndexingProto.Chunk;
import com.dalvaza.messaging.indexing.IndexingProto.Item;
import com.dalvaza.messaging.indexing.IndexingProto.Message;
import com.dalvaza.messaging.indexing.IndexingProto.SimpleOrder;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

class ChunkFactoryTest {

  @Test
  void defaultLimitKeepsSmallMessageWholeAndSplitsLargeOneUnderKafkaLimit() throws Exception {
    Message small = order("m1", "doc", "item-1");
    List<Chunk> one = ChunkFactory.chunk(new RecordingLogger(), small);
    assertEquals(1, one.size());
    assertEquals(0, one.get(0).getChunkId());
    assertEquals(1, one.get(0).getNbChunks());
    assertEquals("m1", one.get(0).getIdentifier());
    assertEquals(small.toByteString(), one.get(0).getSerializedMessage());

    // A 2,500,000-character item type pushes the message past the default limit; the expected
    // count is a ceiling division by 999,000 bytes, so a message of about 2.5 MB gives 3 chunks.
    Message large = order("m2", "x".repeat(2_500_000), "item-2");
    List<Chunk> chunks = ChunkFactory.chunk(new RecordingLogger(), large);
    assertEquals((large.getSerializedSize() + 998_999) / 999_000, chunks.size());
    ByteString joined = ByteString.EMPTY;
    for (int i = 0; i < chunks.size(); i++) {
      assertEquals(i, chunks.get(i).getChunkId());
      // The whole Chunk, with its envelope fields, must fit the Kafka per-chunk maximum, not just
      // its payload.
      assertTrue(chunks.get(i).getSerializedSize() <= IndexingMessageBusConstants.Kafka.MESSAGE_CHUNK_MAX_SIZE_BYTES);
      joined = joined.concat(chunks.get(i).getSerializedMessage());
    }
    // Parsing the joined payloads back into an equal Message shows that no bytes were lost,
    // duplicated or reordered.
    assertEquals(large, Message.parseFrom(joined));
  }

  @Test
  void explicitLimitGivesOrderedContiguousChunks() {
    Message message = order("m3", "doc", "item-3");
    ByteString bytes = message.toByteString();
    int limit = 10;
    List<Chunk> chunks = ChunkFactory.chunk(new RecordingLogger(), message, limit);
    // Ceiling division: a 25-byte message with a limit of 10 would give 3 chunks.
    int nbChunks = (bytes.size() + limit - 1) / limit;
    assertEquals(nbChunks, chunks.size());
    for (int i = 0; i < nbChunks; i++) {
      Chunk chunk = chunks.get(i);
      assertEquals(i, chunk.getChunkId());
      assertEquals(nbChunks, chunk.getNbChunks());
      assertEquals("m3", chunk.getIdentifier());
      // Chunk i must hold bytes from i*limit up to (i+1)*limit, and Math.min trims the last,
      // shorter chunk at the end of the message.
      assertEquals(bytes.substring(i * limit, Math.min(bytes.size(), (i + 1) * limit)), chunk.getSerializedMessage());
    }
  }

  @Test
  void limitOfExactlyTheSizeGivesOneChunkAndZeroIsRefused() {
    Message message = order("m4", "doc", "item-4");
    List<Chunk> chunks = ChunkFactory.chunk(new RecordingLogger(), message, message.getSerializedSize());
    assertEquals(1, chunks.size());
    assertEquals(0, chunks.get(0).getChunkId());
    assertEquals(1, chunks.get(0).getNbChunks());
    assertEquals(message.toByteString(), chunks.get(0).getSerializedMessage());
    // A zero limit must raise IllegalArgumentException instead of returning chunks.
    assertThrows(IllegalArgumentException.class, () -> ChunkFactory.chunk(new RecordingLogger(), message, 0));
  }

  @Test
  void splitLogNamesTheItemOrUnknownWithReadableSizes() {
    RecordingLogger logger = new RecordingLogger();
    // At 1,500,000 characters the type alone exceeds the 999,000-byte default, so a split and its
    // log line are expected, with the size shown as '1.500MB'.
    String itemType = "t".repeat(1_500_000);
    ChunkFactory.chunk(logger, order("m5", itemType, "item-5"));
    // A Message with only the identifier "m" serializes to 3 bytes, so a limit of 2 forces a
    // split; since it has no order, the log shows 'unknown' for both item id and type.
    ChunkFactory.chunk(logger, Message.newBuilder().setIdentifier("m").build(), 2);
    assertEquals(List.of(
        "Message size for item id : 'item-5' and type : '" + itemType
            + "' is higher than chunk max value, create several chunks [size='1.500MB', chunkMaxSize='999.000KB']",
        "Message size for item id : 'unknown' and type : 'unknown' is higher than chunk max value, create several chunks [size='3B', chunkMaxSize='2B']"),
        logger.infos);
  }

  private static Message order(String identifier, String itemType, String itemIdentifier) {
    Item item = Item.newBuilder().setType(itemType).setIdentifier(itemIdentifier).build();
    return Message.newBuilder().setIdentifier(identifier).setSimpleOrder(SimpleOrder.newBuilder().setItem(item)).build();
  }

  /** Keeps the formatted info lines; built on SLF4J's helper classes, not a binding. */
  private static final class RecordingLogger extends LegacyAbstractLogger {
    /**
     * Formatted INFO lines in the order they arrived, read by the log test.
     */
    final List<String> infos = new ArrayList<>();

    /**
     * Every level reports itself enabled, so LegacyAbstractLogger forwards each call to
     * handleNormalizedLoggingCall.
     */
    public boolean isTraceEnabled() { return true; }
    public boolean isDebugEnabled() { return true; }
    public boolean isInfoEnabled() { return true; }
    public boolean isWarnEnabled() { return true; }
    public boolean isErrorEnabled() { return true; }

    /**
     * The returned name is never read by handleNormalizedLoggingCall below.
     */
    protected String getFullyQualifiedCallerName() {
      return null;
    }

    protected void handleNormalizedLoggingCall(Level level, Marker marker, String format, Object[] args, Throwable t) {
      if (level == Level.INFO) {
        // basicArrayFormat fills each {} placeholder with the next argument, so infos holds the
        // rendered text that the test compares.
        infos.add(MessageFormatter.basicArrayFormat(format, args));
      }
    }
  }
}
