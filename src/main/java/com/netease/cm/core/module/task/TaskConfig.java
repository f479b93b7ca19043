/*
 * Holds no settings; the builder's only job is to create an instance.
 */
package com.netease.cm.core.module.task;

public class TaskConfig {

  private TaskConfig(Builder builder) {

  }

  public static class Builder {

    public TaskConfig build() {
      return new TaskConfig(this);
    }
  }
}
