/*
 * Wraps a nullable string id with value equality. Two ObjectIds are equal when their ids match or
 * both are null, and the hash follows the id.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class ObjectId implements Serializable {
  private static final long serialVersionUID = -4990637038286268790L;

  private String id;

  public ObjectId(String id) {
    this.id = id;
  }

  @Nullable
  public String getId() {
    return id;
  }

  public void setId(@Nullable String id) {
    this.id = id;
  }

  @Override
  public String toString() {
    // Returns null, not the text "null", when the id is unset.
    return id;
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ObjectId objectId = (ObjectId) o;

    return id != null ? id.equals(objectId.id) : objectId.id == null;
  }

  @Override
  public int hashCode() {
    // A null id hashes to 0, which is consistent with equals treating two null ids as equal.
    return id != null ? id.hashCode() : 0;
  }
}
