/*
 * Checks that the notification source type parameter id is exactly notificationSource.type, which
 * is the source prefix followed by ".type".
 */
package com.dalvaza.messaging.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IndexingMessageBusConstantsTest {

  @Test
  void notificationSourceTypeIsBuiltOnSourcePrefix() {
    assertEquals("notificationSource.type",
        IndexingMessageBusConstants.Transaction.ParameterName.NOTIFICATION_SOURCE_TYPE.getId());
  }
}
