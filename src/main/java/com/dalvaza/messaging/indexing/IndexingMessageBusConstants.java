/*
 * Gathers the names used by indexing messages in nested holder classes for items, orders,
 * transactions and Kafka. Each string-backed enum stores its key in an id field that getId
 * returns, while ItemType holds plain constant names.
 */
package com.dalvaza.messaging.indexing;

public class IndexingMessageBusConstants {

  public static final class Item {
    public enum AttributeName {
      /**
       * CONTENT maps to the attribute key "content".
       */
      CONTENT("content"); ;
      private final String id;

      private AttributeName(String id) {
        this.id = id;
      }

      public String getId() {
        return id;
      }
    }

    /**
     * Item kinds are plain constants with no string id.
     */
    public enum ItemType {
      ER_DOCUMENT,
      ER_DATA_MODEL_CLASS,
      DFS_DOCUMENT,
      DFS_DATA_MODEL_CLASS,
      DOCUMENT,
      DATA_MODEL_CLASS
    }
  }

  public static final class Order {
    /**
     * Order parameter keys; for example getId on ITEM_TYPE returns "itemType".
     */
    public enum ParameterName {
      // source
      SOURCE("source"),
      ITEM_TYPE("itemType"),
      ITEM_CLASS_NAME("itemClassName"),
      EXPRESSION("expression");

      private final String id;

      private ParameterName(String id) {
        this.id = id;
      }

      public String getId() {
        return id;
      }
    }
  }

  public static final class Transaction {

    /**
     * Key prefixes that are joined with a suffix to build transaction parameter names.
     */
    public enum ParameterNamePrefix {
      TARGET_PREFIX("notificationTarget."),
      SOURCE_PREFIX("notificationSource.");

      private final String id;

      private ParameterNamePrefix(String id) {
        this.id = id;
      }

      public String getId() {
        return id;
      }
    }


    public enum ParameterName {
      // notification
      NOTIFICATION_TOPIC_NAME("notificationTopicName"),
      NOTIFICATION_ERROR_SPAM_LIMIT("notificationErrorSpamLimit"),
      NOTIFICATION_TASK_ACTIVITY("notificationTask.activity"),
      NOTIFICATION_CONTEXT_USER("notificationContext.user"),
      /**
       * Built when the enum is initialized by joining SOURCE_PREFIX with "type", giving
       * "notificationSource.type".
       */
      NOTIFICATION_SOURCE_TYPE(ParameterNamePrefix.SOURCE_PREFIX.getId() + "type"),
      NOTIFICATION_TRANSACTION_MERGE_KEY(""),
      NOTIFICATION_TRANSACTION_INDEX("");

      private final String id;

      private ParameterName(String id) {
        this.id = id;
      }

      public String getId() {
        return id;
      }

    }

  }

  public static final class Kafka {
    /**
     * Chunk byte limit for Kafka messages, equal to 1,000,000.
     */
    public static final int MESSAGE_CHUNK_MAX_SIZE_BYTES = 1_000_000;
  }
}
