/*
 * Wraps Jedis. Each call borrows a pooled connection, selects the requested database and runs one
 * command. Try-with-resources returns the connection to the pool.
 */
package com.zw.component;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Redis 读写（Jedis 连接池），db 为库序号
 */
@Component
public class RedisHelper {

    private final JedisPool pool;

    public RedisHelper(@Value("${redis.host}") String host, @Value("${redis.port}") int port) {
        pool = new JedisPool(host, port);
    }

    public String get(String key, int db) {
        try (Jedis jedis = pool.getResource()) {
            // SELECT applies per connection, and a pooled connection keeps the last database
            // selected on it, so every method selects before its command.
            jedis.select(db);
            return jedis.get(key);
        }
    }

    public void set(String key, String value, int db) {
        try (Jedis jedis = pool.getResource()) {
            jedis.select(db);
            jedis.set(key, value);
        }
    }

    public long incr(String key, int db) {
        try (Jedis jedis = pool.getResource()) {
            jedis.select(db);
            return jedis.incr(key);
        }
    }
}
