package com.news.entities;

/**
 * The base entity type.
 */
public interface IEntity {
}
